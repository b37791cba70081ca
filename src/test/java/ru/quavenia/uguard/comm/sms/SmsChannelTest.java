/*
 * Exercises the SMS channel end to end under Robolectric. Commands sent through SmsSender are
 * checked byte for byte. Incoming texts become real SMS_RECEIVED broadcasts built from hand-made
 * PDUs, so the app's receiver decodes, stores and reacts to them. Each test starts from a unit
 * added to a fresh UnitDao with the shared test phone and password. frame() encodes payloads the
 * way the device would, and receive() reports whether the app consumed the broadcast. Assertions
 * then read back the database, notifications, toasts and open screens.
 */
package ru.quavenia.uguard.comm.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.util.Base64;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Inflater;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.BatteryState;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.model.event.InputActiveEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.ui.AlarmsActivity;
import ru.quavenia.uguard.ui.PacketLogActivity;
import ru.quavenia.uguard.ui.UnitFragmentActivity;
import ru.quavenia.uguard.ui.UnitsActivity;
import ru.quavenia.uguard.util.Formats;
import ru.quavenia.uguard.util.Md5Util;
import ru.quavenia.uguard.util.codec.Checksum;
import ru.quavenia.uguard.util.codec.StreamCipher;

@RunWith(RobolectricTestRunner.class)
public class SmsChannelTest {
    /**
     * The timestamp encoded in the service-centre time stamp of every PDU built by pdu(), so
     * stored sent times can be compared with it exactly.
     */
    static final long SENT = 1600000000000L;
    // input 2 active (bit 0x8000, ADC 2048), input 1 passive; outputs 1 and 3 on; partitions ARM,
    // DISARM, none, PROTECT; case open; 12.3 V; battery OK 80 %; -5 C; balance 123.45;
    // InputActive id 7, input 2, partitions 1 and 3; ProfileApplied id 8, profile 3
    static final byte[] STATE = state(new int[] {0x0100, 0x8800}, 5, new int[] {1, 2, 0, 3}, 1, 123, 4, -5, 12345,
            new int[] {15, 7, 2, 5}, new int[] {16, 8, 3});

    Application app;
    UnitDao dao;
    /**
     * Id of the unit whose phone and password incoming frames must match; setUp adds it again for
     * each test.
     */
    long unitId;

    @Before
    public void setUp() {
        app = app();
        dao = new UnitDao(app).open();
        unitId = dao.addUnit("Dacha", PHONE, PASSWORD, null, null, null);
    }

    @After
    public void tearDown() {
        // Closes the connection opened in setUp, so no test leaves an open database behind.
        dao.close();
    }

    /**
     * Produces the SMS text the device would send. The payload is framed with the MD5 digest of
     * the password as key, then Base64-encoded without line breaks, so the whole frame stays one
     * line of text that can be split into parts.
     */
    static String frame(byte[] payload, String password) {
        return Base64.encodeToString(SmsFrame.buildFrame(payload, Md5Util.md5(password)), Base64.NO_WRAP);
    }

    static byte[] pdu(String from, String text) {
        // SMS-DELIVER: no SMSC, first octet 4, international originator, PID 0, DCS 0 (GSM 7-bit)
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drops the leading '+' and pads an odd digit count with F, because semi-octet addresses
        // need whole bytes; for example +79001 gives 79001F.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        out.write(0);
        out.write(4);
        // The address length counts digits, not bytes, so the F filler is not included.
        out.write(from.length() - 1);
        // 0x91 marks an international number in the ISDN numbering plan.
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            // Swaps each digit pair so the first digit sits in the low nibble; the pair 79 becomes
            // the byte 0x97.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(0);
        byte[] scts = {0x02, (byte) 0x90, 0x31, 0x21, 0x62, 0x04, 0}; // 2020-09-13 12:26:40 UTC = SENT
        out.write(scts, 0, 7);
        // The user data length is in septets, one per character.
        out.write(text.length());
        // Packs the characters as 7-bit septets, least significant bits first. Each character's
        // bits are placed above those already held, and every full byte is written out at once.
        // For AB the bytes are 0x41 (A plus B's low bit, which is zero) and then 0x21 (B's other
        // six bits).
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Flushes the last partial byte; its unused high bits are zero.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }

    /** Broadcasts SMS_RECEIVED as the phone does; returns whether it was aborted. */
    boolean receive(String from, String... parts) {
        // Each part becomes its own PDU in a single intent, the way the phone delivers the pieces
        // of a concatenated message.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        // Probe receiver: in an ordered broadcast it is only reached if nothing aborted the
        // broadcast before it, so an unset flag is read as the app having consumed the message.
        final boolean[] reached = {false};
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reached[0] = true;
            }
        };
        app.registerReceiver(later, new IntentFilter(intent.getAction()));
        app.sendOrderedBroadcast(intent, null);
        // Lets the ordered broadcast be delivered before the flag is read.
        idle();
        // Unregistering keeps the probe from seeing the broadcasts of later receive calls in the
        // same test.
        app.unregisterReceiver(later);
        return !reached[0];
    }

    int count(Cursor cursor) {
        // Reads the count before closing, because a closed cursor can no longer be queried.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void sendsEachCommandFramedWithThePassword() {
        SmsSender sender = new SmsSender(app, dao);
        Boolean[] outputs = {true, false, null, null, true, null, false};
        PartitionState[] four = {PartitionState.ARM, PartitionState.DISARM, null, PartitionState.ARM};
        // Expected bodies after decoding. A single partition action carries the state code, so
        // PROTECT is 3. Four partitions share one byte at two bits each, low bits first, with ARM
        // 1, DISARM 2 and none 0: ARM, DISARM, none, ARM gives 0x01 + 0x08 + 0x00 + 0x40 = 0x49.
        // Outputs take one byte each of seven, with true 1, false 2 and null 0. The profile number
        // is sent zero-based, so 5 goes out as 4.
        byte[][] expected = {{1, 0}, {1, 1}, {1, 2, 3}, {1, 2, 0x49}, {1, 3, 0, 0, 1, 0, 0, 0, 0},
                {1, 3, 1, 2, 0, 0, 1, 0, 2}, {1, 14, 4}};
        // Each command is sent and then compared with the most recent sent message, so a wrong
        // body fails with its command index in the message.
        for (int i = 0; i < expected.length; i++) {
            switch (i) {
                case 0: sender.sendDeviceInfoRequest(unitId); break;
                case 1: sender.sendStateRequest(unitId); break;
                case 2: sender.sendAction(unitId, PartitionState.PROTECT); break;
                case 3: sender.sendActions(unitId, four); break;
                case 4: sender.sendOutput(unitId, 3, true); break;
                case 5: sender.sendOutputs(unitId, outputs); break;
                default: sender.sendApplyProfile(unitId, 5); break;
            }
            assertArrayEquals("command " + i, expected[i], sentSms());
        }
    }

    @Test
    public void codecIsRc4Crc16AndRawDeflate() throws Exception {
        // Standard check values: the RC4 output for key Key and text Plaintext, and the CRC-16
        // check value 0x29B1 for the digits 1 to 9.
        byte[] rc4 = StreamCipher.encrypt("Plaintext".getBytes(), "Key".getBytes());
        assertEquals("BBF316E8D940AF0AD3", Formats.toHex(rc4));
        assertEquals(0x29B1, Checksum.compute("123456789".getBytes()));
        byte[] info = deviceInfo("CCU825", "MZ", 8, 4);
        // With a null key the frame is built unencrypted, so its compressed bytes can be inflated
        // directly below.
        byte[] frame = SmsFrame.buildFrame(info, null);
        // Byte 1 of the frame is the compression flag. It is 1 for this long device-info payload,
        // which shrinks, and 0 for the two-byte request below.
        assertEquals(1, frame[1]);
        assertTrue(frame.length < info.length);
        assertEquals(0, SmsFrame.buildFrame(new byte[] {1, 0}, null)[1]);
        // Raw deflate: nowrap means no zlib header or checksum. The data starts after the four
        // header bytes and stops before the trailing two bytes.
        Inflater inflater = new Inflater(true);
        inflater.setInput(frame, 4, frame.length - 6);
        // One spare byte in the buffer lets inflate show that nothing beyond the original payload
        // comes out.
        byte[] out = new byte[info.length + 1];
        assertEquals(info.length, inflater.inflate(out));
        assertArrayEquals(info, Arrays.copyOf(out, info.length));
    }

    @Test
    public void sentAndDeliveryStatusToastsWhileScreenRegistered() throws Exception {
        // An open UnitsActivity is what shows the status toasts; once it is paused, status reports
        // show nothing.
        ActivityController<UnitsActivity> screen = launch();
        new SmsSender(app, dao).sendDeviceInfoRequest(unitId);
        // The shadow keeps the sent and delivery PendingIntents handed to SmsManager, so the test
        // can fire them as the radio would.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        int[] codes = {Activity.RESULT_OK, SmsManager.RESULT_ERROR_NO_SERVICE, SmsManager.RESULT_ERROR_RADIO_OFF};
        int[] texts = {R.string.sms_sent_ok, R.string.sms_sent_no_service, R.string.sms_sent_radio_off};
        for (int i = 0; i < codes.length; i++) {
            // Firing the sent intent with each result code must show the matching toast: OK, no
            // service, radio off.
            sent.getSentIntent().send(app, codes[i], null);
            idle();
            assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        sent.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        idle();
        assertEquals(app.getString(R.string.sms_delivery_ok), ShadowToast.getTextOfLatestToast());
        // After the screen is paused, a further report must add no toast at all, so the toast
        // count is compared rather than the text.
        screen.pause();
        int shown = ShadowToast.shownToastCount();
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceInfoSmsInTwoPartsStoresInfoAndType() {
        // The Base64 text is split after 60 characters into two PDUs, which the app must join
        // before decoding.
        String text = frame(deviceInfo("CCU825", "MZ", 8, 4), PASSWORD);
        // true means the broadcast was aborted, so the frame was consumed and hidden from later
        // receivers.
        assertTrue(receive(PHONE, text.substring(0, 60), text.substring(60)));
        DeviceInfo info = dao.getDeviceInfo(unitId);
        assertEquals("CCU825", info.getDeviceType());
        assertEquals("MZ", info.getDeviceModification());
        assertEquals("2016-01-02", info.getFirmwareBuildDate());
        assertEquals("123456789012345", info.getImei());
        assertEquals(Integer.valueOf(4), info.getPartitionsCount());
        // The unit's device type is derived from the type and modification strings: CCU825 plus MZ
        // gives CCU825_MZ.
        assertEquals(DeviceType.CCU825_MZ, dao.getUnit(unitId).getDeviceType());
    }

    @Test
    public void stateSmsStoresStatePacketLogAndEvents() {
        assertTrue(receive(PHONE, frame(STATE, PASSWORD)));
        DeviceState state = dao.getUnitState(unitId);
        assertFalse(state.getInputStates()[0].isActive());
        assertTrue(state.getInputStates()[1].isActive());
        // Input 2 reports ADC 2048, which is stored as 5.0 V.
        assertEquals(5.0, state.getInputStates()[1].getVoltage(), 0.01);
        // The outputs byte 5 is binary 101, so outputs 1 and 3 are on and the other five of the
        // seven are off.
        assertArrayEquals(new Boolean[] {true, false, true, false, false, false, false}, state.getOutputStates());
        assertArrayEquals(new PartitionState[] {PartitionState.ARM, PartitionState.DISARM, null, PartitionState.PROTECT},
                state.getPartitionStates());
        assertTrue(state.getCaseOpen());
        // Values are scaled from raw numbers: 123 tenths of a volt is 12.3 V, and 12345 hundredths
        // is a balance of 123.45.
        assertEquals(12.3, state.getPowerSupplyVoltage(), 0.001);
        assertEquals(BatteryState.OK, state.getBatteryState());
        assertEquals(Integer.valueOf(80), state.getBatteryCharge());
        assertEquals(Integer.valueOf(-5), state.getTemp());
        assertEquals(123.45, state.getBalance(), 0.001);
        // The stored state time is the PDU's service-centre time, equal to SENT.
        assertEquals(Long.valueOf(SENT), dao.getUnitStateTimestamp(unitId));

        // There is exactly one packet log row, holding the payload and the sender's time.
        Cursor logs = dao.getPacketLogs(unitId);
        assertTrue(logs.moveToFirst());
        assertArrayEquals(STATE, dao.readPacketLog(logs).getData());
        assertEquals(SENT, dao.readPacketLog(logs).getSentTime());
        assertEquals(1, logs.getCount());
        logs.close();

        Cursor events = dao.getUnitEvents(unitId);
        // Both events in the payload are stored; the profile event is read first, then the input
        // alarm.
        assertEquals(2, events.getCount());
        events.moveToFirst();
        assertEquals(3, ((ProfileAppliedEvent) dao.readEvent(events)).getProfileNumber());
        events.moveToNext();
        InputActiveEvent alarm = (InputActiveEvent) dao.readEvent(events);
        events.close();
        assertEquals(2, alarm.getInputNumber());
        // The partition links come from the event's partition list, 1 and 3.
        assertArrayEquals(new boolean[] {true, false, true, false}, alarm.getPartitionLinks());
        assertEquals(SENT, alarm.getSentTime());
        assertEquals(DeliveryType.SMS, alarm.getDeliveryType());
        // The input 2 alarm is recorded as still active.
        assertTrue(dao.hasActiveInputEvents(unitId, 2));
    }

    @Test
    public void activeAlarmPostsNotificationOpeningAlarms() {
        // One received state with an active input alarm yields exactly one notification.
        receive(PHONE, frame(STATE, PASSWORD));
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The notification's content intent targets AlarmsActivity for this unit, filtered to
        // input alarms of input 2.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AlarmsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(unitId, open.getLongExtra("_id", -1));
        assertEquals(AlarmType.INPUT, open.getSerializableExtra("alarm_type"));
        assertEquals(2, open.getIntExtra("alarm_input_number", -1));
        // Building the activity from that intent checks that the screen starts with these extras
        // without throwing.
        Robolectric.buildActivity(AlarmsActivity.class, open).setup();
    }

    @Test
    public void incomingDataRefreshesOpenScreens() {
        UnitsActivity units = launch().get();
        ListView unitList = (ListView) units.findViewById(android.R.id.list);
        // Clicking the first unit row opens the unit screen, which is picked up from the next
        // started intent.
        unitList.performItemClick(unitList.getAdapter().getView(0, null, unitList), 0, 0);
        UnitFragmentActivity unitScreen = start(UnitFragmentActivity.class, nextStarted());
        AlarmsActivity alarmsScreen = start(AlarmsActivity.class,
                intent(AlarmsActivity.class, unitId).putExtra("alarm_type", AlarmType.ALL));
        PacketLogActivity logScreen = start(PacketLogActivity.class,
                intent(PacketLogActivity.class, unitId).putExtra("packet_log_type", PacketLogType.POWER_SUPPLY));
        assertFalse(marked(unitList, 0));
        // Kept so the test can check that the alarm list fragment is replaced once new data
        // arrives.
        Object alarmList = alarmsScreen.getSupportFragmentManager().findFragmentById(R.id.alarms);
        // There is no subtitle before any state exists; an arriving state must set one while the
        // screen stays open.
        assertNull(unitScreen.getSupportActionBar().getSubtitle());

        receive(PHONE, frame(STATE, PASSWORD));

        assertTrue(marked(unitList, 0));
        assertNotNull(unitScreen.getSupportActionBar().getSubtitle());
        assertNotSame(alarmList, alarmsScreen.getSupportFragmentManager().findFragmentById(R.id.alarms));
        // The power-supply log screen lists the one packet just stored.
        assertEquals(1, ((ListView) logScreen.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void refusedInputStoresNothingAndIsNotHidden() {
        byte[] info = deviceInfo("CCU825", "MZ", 8, 4);
        byte[] bad = SmsFrame.buildFrame(info, Md5Util.md5(PASSWORD));
        // Flipping one bit of the last byte corrupts the frame while the text stays valid Base64.
        bad[bad.length - 1] ^= 1;
        // Messages from an unknown number, non-frame text and a corrupted frame are not aborted,
        // so other SMS apps still receive them.
        assertFalse(receive("+79009999999", frame(info, PASSWORD)));
        assertFalse(receive(PHONE, "ABCDE"));
        assertFalse(receive(PHONE, Base64.encodeToString(bad, Base64.NO_WRAP)));
        // A frame keyed with another password must also leave nothing stored; whether it is hidden
        // is not checked here.
        receive(PHONE, frame(info, "another1"));
        // None of the four messages may set device info, events or packet logs.
        assertNull(dao.getUnit(unitId).getDeviceType());
        assertNull(dao.getDeviceInfo(unitId).getDeviceType());
        assertEquals(0, count(dao.getUnitEvents(unitId)));
        assertEquals(0, count(dao.getPacketLogs(unitId)));
    }
}
