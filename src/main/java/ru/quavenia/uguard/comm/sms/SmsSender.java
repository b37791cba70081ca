package ru.quavenia.uguard.comm.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Base64;

import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.UnitInfo;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.util.Md5Util;

/**
 * Sends commands to guards as SMS messages. Frames and serializes
 * commands.
 * 
 */
public final class SmsSender {
	private final Context context;
	private final UnitDao store;
	private final PendingIntent sentIntent;
	private final PendingIntent deliveredIntent;
	private final BroadcastReceiver sentReceiver;
	private final BroadcastReceiver deliveredReceiver;

	public SmsSender(Context context, UnitDao store) {
		this.context = context;
		this.store = store;
		sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("ru.quavenia.uguard.SMS_SENT"), 0);
		deliveredIntent = PendingIntent.getBroadcast(context, 0, new Intent("ru.quavenia.uguard.SMS_DELIVERED"), 0);
		sentReceiver = new SentStatusReceiver(this);
		deliveredReceiver = new DeliveryStatusReceiver(this);
	}

	/**
	 * Registers intent receivers.
	 */
	public void register() {
		context.registerReceiver(sentReceiver, new IntentFilter("ru.quavenia.uguard.SMS_SENT"));
		context.registerReceiver(deliveredReceiver, new IntentFilter("ru.quavenia.uguard.SMS_DELIVERED"));
	}

	/**
	 * Unregisters intent receivers.
	 */
	public void unregister() {
		context.unregisterReceiver(sentReceiver);
		context.unregisterReceiver(deliveredReceiver);
	}

	public void sendStateRequest(long id) {
		byte[] command = SmsCommands.stateRequestCommand();
		sendFrame(id, command);
	}

	public void sendDeviceInfoRequest(long id) {
		byte[] command = SmsCommands.deviceInfoRequestCommand();
		sendFrame(id, command);
	}

	/**
	 * Sends an action command to a guard.
	 */
	public void sendAction(long id, PartitionState state) {
		byte[] command = SmsCommands.actionCommand(state);
		sendFrame(id, command);
	}

	/**
	 * Sends a command setting four partitions' state.
	 */
	public void sendActions(long id, PartitionState[] states) {
		byte[] command = SmsCommands.multiActionCommand(states);
		sendFrame(id, command);
	}

	/**
	 * Sends a command to set an output state on a guard.
	 */
	public void sendOutput(long id, int output, boolean on) {
		byte[] command = SmsCommands.outputCommand(output, on);
		sendFrame(id, command);
	}

	/**
	 * Sends a command to set the state of all outputs at once on a guard.
	 */
	public void sendOutputs(long id, Boolean[] outputs) {
		byte[] command = SmsCommands.outputsCommand(outputs);
		sendFrame(id, command);
	}

	/**
	 * Sends a command to apply a profile on a guard.
	 */
	public void sendApplyProfile(long id, int profileNumber) {
		byte[] command = SmsCommands.applyProfileCommand(profileNumber);
		sendFrame(id, command);
	}

	/**
	 * Frames a data block and sends it.
	 * 
	 * @param id
	 *            a guard's ID
	 * @param sms
	 *            a payload block
	 */
	private void sendFrame(long id, byte[] sms) {
		UnitInfo gd = store.getUnit(id);
		String text = encodeFrame(sms, Md5Util.md5(gd.getPassword()));
		SmsManager.getDefault().sendTextMessage(gd.getPhone(), null, text, sentIntent, deliveredIntent);
	}

	/**
	 * Frames a data block and encodes it into Base64.
	 * 
	 * @param payload
	 *            a block
	 * @param key
	 *            a guard's key
	 * @return a framed and encoded data block
	 */
	private String encodeFrame(byte[] payload, byte[] key) {
		byte[] frame = SmsFrame.buildFrame(payload, key);
		return toBase64(frame);
	}

	private String toBase64(byte[] frame) {
		return Base64.encodeToString(frame, Base64.NO_WRAP);
	}

}
