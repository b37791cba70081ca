package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.MessageProcessor;
import ru.quavenia.uguard.comm.sms.parser.PayloadParser;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.log.PeriodicPurgeLogAction;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.model.event.DeliveryType;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {
    static final String IMEI = "123456789012345";

    // a unit with device info CCU825 MZ (4 partitions, 2 relays, 5 outputs) stored from a packet
    static long addUnit(UnitDao dao, String user) {
        long id = dao.addUnit("Dacha", "+79001234567", "secret12", user, user, null);
        ByteBuffer b = ByteBuffer.allocate(104);
        b.put(new byte[] {1, 0}).put("CCU825".getBytes()).position(10);
        b.put("MZ".getBytes()).position(22 + 8 * 3 + 12 + 4 + 16);
        b.put(IMEI.getBytes()).put(new byte[] {1, 8, 4});
        feed(dao, id, b.array(), 1000);
        return id;
    }

    // one input, 7 outputs, 4 disarmed partitions, closed case, events {type, extra bytes}
    static byte[] state(int input, int outputs, int power, int battery, int temp, int balance, int[]... events) {
        ByteBuffer b = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {1, 1, 1}).putShort((short) input).put((byte) 7).put((byte) outputs)
                .put(new byte[] {4, 2, 2, 2, 2, 0, (byte) power, (byte) battery, (byte) (battery == 4 ? 80 : 0xff),
                        (byte) temp, (byte) (balance < 0 ? 0 : 1)})
                .putInt(balance).put((byte) events.length);
        for (int[] event : events) {
            b.put((byte) event[0]).putShort((short) 1);
            for (int i = 1; i < event.length; i++) b.put((byte) event[i]);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    static void feed(UnitDao dao, long id, byte[] payload, long time) {
        new MessageProcessor(RuntimeEnvironment.getApplication(), dao, id)
                .process(PayloadParser.parse(payload), payload, time, DeliveryType.SMS);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    static Intent intent(Class<?> c, long id) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("_id", id);
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return activity;
    }

    static AlarmsActivity alarms(long id, AlarmType type, Integer input) {
        Intent intent = intent(AlarmsActivity.class, id).putExtra("alarm_type", type);
        if (input != null) intent.putExtra("alarm_input_number", input.intValue());
        return start(AlarmsActivity.class, intent);
    }

    // text2 of each row, after text1 and '|' when withTime
    static List<String> rows(Activity activity, boolean withTime) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text2 = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
            rows.add(withTime ? ((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + text2 : text2);
        }
        return rows;
    }

    @Test
    public void eachKindListsItsOwnAlarmsAndResetsOnlyThem() {
        UnitDao dao = new UnitDao(RuntimeEnvironment.getApplication()).open();
        long id = addUnit(dao, null);
        feed(dao, id, state(0, 0, 120, 4, 20, 100, new int[] {15, 3, 1}, new int[] {15, 5, 0}, new int[] {1},
                new int[] {2}, new int[] {8}, new int[] {5}, new int[] {7}, new int[] {4}, new int[] {0}), 2000);
        AlarmsActivity all = alarms(id, AlarmType.ALL, null);
        assertEquals("Dacha", all.getSupportActionBar().getTitle());
        assertEquals(8, rows(all, false).size());
        // kind, input number, subtitle, its rows; ALL last, with what the others left
        Object[][] kinds = {
            {AlarmType.INPUT, 3, "Input 3 - Alarms", "Input active, Input 3"},
            {AlarmType.POWER_SUPPLY, null, "Power supply - Alarms", "Power fault"},
            {AlarmType.BATTERY, null, "Battery - Alarms", "Battery low (level 1)"},
            {AlarmType.CASE, null, "Case - Alarms", "Case open"},
            {AlarmType.TEMP, null, "Temperature - Alarms", "Temperature high", "Temperature low"},
            {AlarmType.BALANCE, null, "Balance - Alarms", "Balance low"},
            {AlarmType.ALL, null, "All alarms", "Input active, Input 5"}};
        int left = 8;
        for (Object[] kind : kinds) {
            AlarmsActivity activity = alarms(id, (AlarmType) kind[0], (Integer) kind[1]);
            assertEquals(kind[2], activity.getSupportActionBar().getSubtitle());
            List<Object> expected = Arrays.asList(kind).subList(3, kind.length);
            assertEquals(expected, new ArrayList<Object>(rows(activity, false)));
            menu(activity).performIdentifierAction(R.id.reset_alarms, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(0, rows(activity, false).size());
            left -= expected.size();
            Cursor active = dao.getActiveUnitEvents(id);
            assertEquals(left, active.getCount());
            active.close();
            assertEquals(left > 0, menu(activity).findItem(R.id.reset_alarms).isVisible());
        }
    }

    @Test
    public void alarmsAndPacketLogRefreshOnIncomingDataAndPurge() {
        UnitDao dao = new UnitDao(RuntimeEnvironment.getApplication()).open();
        long id = addUnit(dao, null);
        AlarmsActivity alarms = alarms(id, AlarmType.ALL, null);
        PacketLogActivity log = start(PacketLogActivity.class,
                intent(PacketLogActivity.class, id).putExtra("packet_log_type", PacketLogType.POWER_SUPPLY));
        assertEquals(0, rows(alarms, false).size() + rows(log, false).size());
        feed(dao, id, state(0, 0, 0, 4, 20, 100, new int[] {1}), 5000);
        idle();
        assertEquals(Arrays.asList("Power fault"), rows(alarms, false));
        assertEquals(Arrays.asList("Off"), rows(log, false));
        PreferenceManager.getDefaultSharedPreferences(alarms).edit().putString("pref_log_keep_days", "0").commit();
        new PeriodicPurgeLogAction().onReceive(alarms, new Intent());
        idle();
        assertEquals(0, rows(alarms, false).size() + rows(log, false).size());
    }
}
