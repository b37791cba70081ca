/*
 * Tests for the alarms screen, run under Robolectric. Each test stores a unit, feeds it state
 * packets through TestData.feed, and opens AlarmsActivity with an intent carrying the unit id and,
 * optionally, the alarm kind and input number. The tests then read the list rows, fire the reset
 * menu action and confirm it, and check the list against the database's active events. The static
 * helpers here are reused by the packet-log and set-state tests, so changing their fixed arguments
 * changes those tests' expected values too.
 */
package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static ru.quavenia.uguard.TestData.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.TestData;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.alarm.AlarmType;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {
    // a unit with device info CCU825 MZ (4 partitions, 2 relays, 5 outputs) stored from a packet
    static long addUnit(UnitDao dao, String user) {
        // Other test classes call this same helper, so their expected partition, input and output
        // rows all rest on these fixed arguments.
        return TestData.addUnit(dao, user, "CCU825", "MZ", 8, 4, 1000);
    }

    // one input, 7 outputs, 4 disarmed partitions, closed case, events {type, id, fields}
    static byte[] state(int input, int outputs, int power, int battery, int temp, int balance, int[]... events) {
        // Only input, outputs, power, battery, temperature, balance and events vary here; the four
        // partition codes and the argument after them are fixed for every caller.
        return TestData.state(new int[] {input}, outputs, new int[] {2, 2, 2, 2}, 0, power, battery, temp, balance, events);
    }

    static Menu menu(Activity activity) {
        // The options menu items are read from the toolbar with id action_bar; the tests fire
        // reset and set-all actions through the menu this returns.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    static AlarmsActivity alarms(long id, AlarmType type, Integer input) {
        Intent intent = intent(AlarmsActivity.class, id).putExtra("alarm_type", type);
        // The number is added only when given, so every kind except INPUT starts without an
        // "alarm_input_number" extra.
        if (input != null) intent.putExtra("alarm_input_number", input.intValue());
        return start(AlarmsActivity.class, intent);
    }

    // text2 of each row, after text1 and '|' when withTime
    static List<String> rows(Activity activity, boolean withTime) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        // Goes by the adapter count rather than the child views, so rows outside the visible
        // window are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(withTime ? row(list, i) : text(list, i, android.R.id.text2).toString());
        }
        return rows;
    }

    @Test
    public void eachKindListsItsOwnAlarmsAndResetsOnlyThem() {
        UnitDao dao = new UnitDao(app()).open();
        long id = addUnit(dao, null);
        feed(dao, id, state(0, 0, 120, 4, 20, 100, new int[] {15, 1, 3, 1}, new int[] {15, 1, 5, 0}, new int[] {1, 1},
                new int[] {2, 1}, new int[] {8, 1}, new int[] {5, 1}, new int[] {7, 1}, new int[] {4, 1}, new int[] {0, 1}), 2000);
        AlarmsActivity all = alarms(id, AlarmType.ALL, null);
        assertEquals("Dacha", all.getSupportActionBar().getTitle());
        // Nine events are fed but eight rows are listed, so at least one fed event does not count
        // as an alarm.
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
        // Starts at the eight listed alarms; each kind subtracts the rows it showed: 1+1+1+1+2+1+1
        // = 8. After ALL the count is 0, so the reset item must then be hidden.
        int left = 8;
        for (Object[] kind : kinds) {
            AlarmsActivity activity = alarms(id, (AlarmType) kind[0], (Integer) kind[1]);
            assertEquals(kind[2], activity.getSupportActionBar().getSubtitle());
            // Skips kind, input number and subtitle; the rest are the expected rows, two for TEMP.
            List<Object> expected = Arrays.asList(kind).subList(3, kind.length);
            assertEquals(expected, new ArrayList<Object>(rows(activity, false)));
            // Reset needs the confirmation dialog; press(YES) accepts it, and the list must be
            // empty right after.
            menu(activity).performIdentifierAction(R.id.reset_alarms, 0);
            press(YES);
            assertEquals(0, rows(activity, false).size());
            left -= expected.size();
            // The database count must drop by exactly this kind's rows, which shows the reset
            // cleared only its own alarms.
            Cursor active = dao.getActiveUnitEvents(id);
            assertEquals(left, active.getCount());
            active.close();
            // The reset item stays visible while any active alarm remains for the unit.
            assertEquals(left > 0, menu(activity).findItem(R.id.reset_alarms).isVisible());
        }
    }

    @Test
    public void withoutATypeListsAndResetsAllAlarms() {
        UnitDao dao = new UnitDao(app()).open();
        long id = addUnit(dao, null);
        feed(dao, id, state(0, 0, 0, 4, 20, 100, new int[] {1, 1}, new int[] {15, 1, 3, 1}), 2000);
        // No "alarm_type" extra at all; the subtitle shows this defaults to all alarms.
        AlarmsActivity activity = start(AlarmsActivity.class, intent(AlarmsActivity.class, id));
        assertEquals("All alarms", activity.getSupportActionBar().getSubtitle());
        assertEquals(2, rows(activity, false).size());
        menu(activity).performIdentifierAction(R.id.reset_alarms, 0);
        press(YES);
        assertFalse(dao.hasActiveUnitEvents(id));
        // with no type the list is the whole log, which keeps the events
        assertEquals(2, rows(activity, false).size());
    }

    @Test
    public void alarmsAndPacketLogRefreshOnIncomingDataAndPurge() {
        UnitDao dao = new UnitDao(app()).open();
        long id = addUnit(dao, null);
        // Both screens are open before any packet arrives, so both must refresh on their own
        // rather than on a restart.
        AlarmsActivity alarms = alarms(id, AlarmType.ALL, null);
        PacketLogActivity log = start(PacketLogActivity.class,
                intent(PacketLogActivity.class, id).putExtra("packet_log_type", PacketLogType.POWER_SUPPLY));
        assertEquals(0, rows(alarms, false).size() + rows(log, false).size());
        // A packet with power 0, read only after idle() has run the pending main-thread work.
        feed(dao, id, state(0, 0, 0, 4, 20, 100, new int[] {1, 1}), 5000);
        idle();
        assertEquals(Arrays.asList("Power fault"), rows(alarms, false));
        // The power-supply packet log shows "Off" for the power value 0 fed above.
        assertEquals(Arrays.asList("Off"), rows(log, false));
        // After purge("0") both open lists must be empty again.
        purge("0");
        assertEquals(0, rows(alarms, false).size() + rows(log, false).size());
    }
}
