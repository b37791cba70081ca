/*
 * Turns the result code of an SMS delivery broadcast into a long toast, picking a string resource
 * for success or cancellation.
 */
package ru.quavenia.uguard.comm.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import ru.quavenia.uguard.R;

/**
 * Receives SMS delivery notifications. We show a message when delivered or on
 * error.
 * 
 */
class DeliveryStatusReceiver extends BroadcastReceiver {

	final SmsSender sender;

	DeliveryStatusReceiver(SmsSender sender) {
		this.sender = sender;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = null;

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			message = context.getString(R.string.sms_delivery_ok);
			break;
		case Activity.RESULT_CANCELED:
			message = context.getString(R.string.sms_delivery_canceled);
			break;
		}

		// Result codes other than OK and CANCELED leave message null, so nothing is shown.
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

}
