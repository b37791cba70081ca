/*
 * Checks the daily log purge. Rows older than the kept number of days are deleted for every unit,
 * open log screens reload, and a completion broadcast is sent only when rows were removed. purge()
 * stores the keep-days preference, schedules the purge, fires the scheduled alarm and counts
 * completion broadcasts. add() and rows() plant and count events and packet logs around cutoff.
 */
package ru.quavenia.uguard.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.PacketLog;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.event.*;
import ru.quavenia.uguard.ui.PacketLogActivity;

@RunWith(RobolectricTestRunner.class)
public class PeriodicPurgeLogActionTest {
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnitDao dao = new UnitDao(app).open();
    private final long unitA = dao.addUnit("A", "+79001", "secret12", null, null, null);
    private final long unitB = dao.addUnit("B", "+79002", "secret12", null, null, null);
    /**
     * Start of today in local time, in milliseconds, minus three days: the tests show a three-day
     * setting keeps rows sent at this time and deletes older ones.
     */
    private final long cutoff = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000 - 3 * DAY;

    /**
     * Plants a packet log row, or with event true a power-fault event, with the given sent time.
     */
    private void add(long unitId, long sent, boolean event) {
        if (!event) {
            dao.insertPacketLog(unitId, new PacketLog(sent, new byte[]{1, 1}));
            return;
        }
        Event e = new PowerFaultEvent();
        e.setSentTime(sent);
        dao.insertEvent(unitId, e);
    }

    // events * 10 + packets
    private int rows(long unitId) {
        // Each count stays within one digit here, so 11 means one event and one packet.
        return dao.getUnitEvents(unitId).getCount() * 10 + dao.getPacketLogs(unitId).getCount();
    }

    // schedules the purge as the settings screen does and lets the alarm fire
    private int purge(String keepDays) throws Exception {
        pref("pref_log_keep_days", keepDays);
        PeriodicPurgeLogAction.scheduleDailyPurge(app);
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idle();
        int n = 0;
        // The broadcasts list holds every broadcast sent during the test, so the returned count is
        // cumulative across purge calls.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("ru.quavenia.uguard.PURGE_LOG_COMPLETED".equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void dailyPurgeDeletesOldRowsOfAllUnitsAndOpenScreenReloads() throws Exception {
        // Each unit gets an event and a packet one millisecond before cutoff and exactly at it.
        for (long unit : new long[]{unitA, unitB}) {
            for (boolean event : new boolean[]{true, false}) {
                add(unit, cutoff - 1, event);
                add(unit, cutoff, event);
            }
        }
        // as PartitionListFragment opens it
        Intent intent = intent(PacketLogActivity.class, unitA).putExtra("packet_log_type", PacketLogType.POWER_SUPPLY);
        ListView list = (ListView) start(PacketLogActivity.class, intent).findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        // With three days the rows at cutoff survive and those just before it go, leaving one
        // event and one packet per unit, 11 each.
        purge("3");
        assertEquals(11, rows(unitA));
        assertEquals(11, rows(unitB));
        // The open screen drops from two packets to one without being restarted.
        assertEquals(1, list.getCount());
        assertEquals("Old log entries deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void broadcastsOnlyWhenSomethingWasDeletedAndNeedsValidSetting() throws Exception {
        add(unitA, cutoff - 1, false);
        // Unit A's packet is just past three days old; unit B's event is eight days old.
        add(unitB, cutoff - 5 * DAY, true);
        // An empty or negative setting deletes nothing and sends no completion broadcast.
        for (String bad : new String[]{"", "-3"}) {
            assertEquals(0, purge(bad));
            assertEquals(bad, 1, rows(unitA));
            assertEquals(bad, 10, rows(unitB));
        }
        // Four days moves the limit one day earlier, so only B's event goes and one broadcast is
        // counted.
        assertEquals(1, purge("4"));
        assertEquals(1, rows(unitA));
        assertEquals(0, rows(unitB));
        // Three days then removes A's packet, bringing the cumulative count to 2.
        assertEquals(2, purge("3"));
        assertEquals(0, rows(unitA));
        // Nothing is left to delete, so no new broadcast is sent and the count stays 2.
        assertEquals(2, purge("3"));
    }
}
