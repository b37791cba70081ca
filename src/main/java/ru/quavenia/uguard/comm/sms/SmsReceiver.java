/*
 * Handles incoming SMS broadcasts from guard units. It rebuilds messages from the PDUs and joins
 * the bodies from each known sender in PDU order. The joined text is Base64-decoded, parsed as a
 * frame keyed with the MD5 of the unit's password, and handed to MessageProcessor. A UnitDao
 * opened per broadcast is shared through a field and closed in a finally block. The broadcast is
 * aborted only when every part came from a known unit and every frame parsed.
 */
package ru.quavenia.uguard.comm.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import ru.quavenia.uguard.comm.MessageProcessor;
import ru.quavenia.uguard.comm.sms.parser.PayloadParser;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.UnitInfo;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.util.DeviceUtils;
import ru.quavenia.uguard.util.Md5Util;

/**
 * A broadcast-listener for incoming messages.
 * 
 */
public class SmsReceiver extends BroadcastReceiver {

	private Context context;
	private UnitDao store;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context and the open store are kept in fields because groupMessages and handleFrame
		// read them later in the same call.
		this.context = context;
		store = new UnitDao(context);
		store.open();
		try {
			SmsMessage[] messages = extractMessages(intent);
			if (messages != null && messages.length > 0) {
				handleMessages(messages);
			}
		} finally {
			store.close();
		}
	}

	private SmsMessage[] extractMessages(Intent intent) {
		Bundle bundle = intent.getExtras();
		SmsMessage[] messages = null;
		if (bundle != null && bundle.containsKey("pdus")) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			messages = new SmsMessage[pdus.length];
			for (int i = 0; i < messages.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		}
		return messages;
	}

	private void handleMessages(SmsMessage[] messages) {
		Pair<Integer, Map<Long, SmsChunk>> grouped = groupMessages(messages);
		// fullMatch is true only if every message's sender matched a stored unit; a single message
		// from an unknown number makes it false.
		boolean fullMatch = grouped.first == messages.length;

		Map<Long, SmsChunk> groupMap = grouped.second;
		int badFrames = 0;
		for (Long unitId : groupMap.keySet()) {
			SmsChunk part = groupMap.get(unitId);
			String text = part.getText();
			byte[] frame = decodeBase64(text);
			if (frame == null) {
				++badFrames;
				continue;
			}

			long timestamp = part.getTimestamp();

			if (!handleFrame(unitId, frame, timestamp)) {
				++badFrames;
			}

		}

		// Hide the SMS from other receivers only when every message came from
		// a known unit and carried a valid frame.
		if (fullMatch && badFrames == 0) {
			abortBroadcast();
		}

	}

	protected boolean handleFrame(long id, byte[] frame, long timestamp) {
		ParseResult result = SmsFrame.parseFrame(frame, Md5Util.md5(store.getUnit(id).getPassword()));

		if (result instanceof InvalidResult) { // malformed frame
			return false;
		}

		byte[] payload = ((ValidResult) result).getPayload();
		Object message = PayloadParser.parse(payload);
		new MessageProcessor(context, store, id).process(message, payload, timestamp, DeliveryType.SMS);
		return true;
	}

	private Pair<Integer, Map<Long, SmsChunk>> groupMessages(SmsMessage[] list) {
		UnitInfo[] units = store.getUnits();
		Map<Long, SmsChunk> guardPayload = new HashMap<Long, SmsChunk>();

		int senderGuards = 0;
		for (SmsMessage message : list) {
			// Messages whose address matches no unit are skipped and not counted in senderGuards.
			UnitInfo gd = DeviceUtils.findMatchingInfo(units, message.getOriginatingAddress());

			if (gd == null) {
				continue;
			}

			++senderGuards;

			long key = gd.getId();

			String frag = message.getMessageBody();
			if (guardPayload.containsKey(key)) {
				// Later fragments are appended after earlier ones, so a multi-part message is
				// rebuilt in PDU order.
				frag = guardPayload.get(key).getText() + frag;
			}

			// The chunk keeps the timestamp of the last fragment seen for that unit.
			long ts = message.getTimestampMillis();
			guardPayload.put(key, new SmsChunk(frag, ts));
		}
		return Pair.create(senderGuards, guardPayload);
	}

	private byte[] decodeBase64(String frag) {
		byte[] arr = null;
		try {
			// An empty body or any decoding exception yields null, which handleMessages counts as
			// a bad frame.
			arr = TextUtils.isEmpty(frag) ? null : Base64.decode(frag, Base64.DEFAULT);
		} catch (Exception e) {
		}
		return arr;
	}

}
