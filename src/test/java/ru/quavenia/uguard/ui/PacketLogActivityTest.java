/*
 * Tests that the packet log screen shows, for each logged item, its value from every stored state
 * packet, newest first. Two packets a minute apart are fed to the unit shared with the alarms
 * test. For each kind the screen is opened with "packet_log_type" and, for inputs and outputs, a
 * "number" extra. Title, subtitle and the two time-stamped rows are then compared.
 */
package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static ru.quavenia.uguard.TestData.*;
import static ru.quavenia.uguard.ui.AlarmsActivityTest.state;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.util.Formats;

@RunWith(RobolectricTestRunner.class)
public class PacketLogActivityTest {

    @Test
    public void eachItemShowsItsValueFromEveryLoggedPacketNewestFirst() {
        UnitDao dao = new UnitDao(app()).open();
        long id = AlarmsActivityTest.addUnit(dao, null);
        // Fixed base time so both packets' timestamps format predictably; the second packet is
        // 60000 ms later.
        long t1 = 1600000000000L;
        // First packet: power 125 shows as "12.5 V", battery 4 as "OK, 80%", temperature 21 as "21
        // °C", balance 12345 as "123.45". Outputs 1 << 2 = 4 sets the third bit, which is number
        // 3, shown as "Output 1".
        feed(dao, id, state(0x8100, 1 << 2, 125, 4, 21, 12345), t1);
        // Second packet: outputs off, power 0 "Off", battery 1 "Disconnected", temperature -128
        // and balance -1 both shown as "Unknown".
        feed(dao, id, state(0x0100, 0, 0, 1, -128, -1), t1 + 60000);
        // Uses the same formatter as the screen, plus the '|' that rows(activity, true) puts
        // between the time and the value.
        String time1 = Formats.formatTimestamp(Formats.createTimestampFormat(), t1) + "|";
        String time2 = Formats.formatTimestamp(Formats.createTimestampFormat(), t1 + 60000) + "|";
        // kind, number (as InputsFragment and OutputListFragment put it), subtitle, newer value, older value
        Object[][] items = {
            {PacketLogType.INPUT, 1, "Input 1", "Passive", "Active"},
            {PacketLogType.OUTPUT, 3, "Output 1", "Off", "On"},
            {PacketLogType.POWER_SUPPLY, null, "Power supply", "Off", "12.5 V"},
            {PacketLogType.BATTERY, null, "Battery", "Disconnected", "OK, 80%"},
            {PacketLogType.TEMP, null, "Temperature", "Unknown", "21 \u00b0C"},
            {PacketLogType.BALANCE, null, "Balance", "Unknown", "123.45"}};
        for (Object[] item : items) {
            Intent intent = intent(PacketLogActivity.class, id).putExtra("packet_log_type", (PacketLogType) item[0]);
            // Only INPUT and OUTPUT carry a number; the other kinds are single items.
            if (item[1] != null) intent.putExtra("number", ((Integer) item[1]).intValue());
            PacketLogActivity activity = start(PacketLogActivity.class, intent);
            assertEquals("Dacha", activity.getSupportActionBar().getTitle());
            assertEquals(item[2], activity.getSupportActionBar().getSubtitle());
            // The newer packet is the first row.
            assertEquals(Arrays.asList(time2 + item[3], time1 + item[4]), AlarmsActivityTest.rows(activity, true));
        }
    }
}
