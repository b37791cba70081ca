/*
 * Reports the outcome of sending an SMS as a long toast. It chooses a string resource from the
 * broadcast's result code: OK or one of four SmsManager error codes.
 */
package ru.quavenia.uguard.comm.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import ru.quavenia.uguard.R;

/**
 * Receives SMS sending notifications. We show a message on successful send or on
 * error.
 * 
 */
class SentStatusReceiver extends BroadcastReceiver {

	final SmsSender sender;

	SentStatusReceiver(SmsSender sender) {
		this.sender = sender;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = null;

		// The outcome comes from the broadcast's result code, not from the intent extras.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			message = context.getString(R.string.sms_sent_ok);
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			message = context.getString(R.string.sms_sent_generic_failure);
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			message = context.getString(R.string.sms_sent_no_service);
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			message = context.getString(R.string.sms_sent_null_pdu);
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			message = context.getString(R.string.sms_sent_radio_off);
			break;
		}

		// Any other code leaves message null and shows nothing.
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}

	}

}
