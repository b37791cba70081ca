/*
 * Tests the two screens that set partition and output states, each opened for a unit with its id.
 * Every shown row is a section title or a name with a spinner. Position 0 means no command, and
 * positions 1 and 2 are the two commands. Picks are made on the spinners, survive recreation, and
 * are sent as SMS bytes checked through the shadow SMS manager, or over HTTP to a local server
 * whose query strings land in a queue. Sending with nothing picked shows a toast and keeps the
 * screen open, while send and cancel both finish the activity.
 */
package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;
import static ru.quavenia.uguard.ui.AlarmsActivityTest.addUnit;

import android.app.Activity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.database.UnitDao;

@RunWith(RobolectricTestRunner.class)
public class SetStateActivitiesTest {

    static <T extends Activity> ActivityController<T> open(Class<T> c, long id) {
        // setup() then idle() so the rows loaded for the unit are present before any test reads
        // them.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent(c, id)).setup();
        idle();
        return controller;
    }

    // each shown row: a section title, or name=picked position and the two commands
    static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        // Reads the child views, so only rows laid out on screen appear; section titles take
        // positions too.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Command rows are view groups with the label as child 0 and the spinner as child 1; a
            // title row is a bare TextView.
            Spinner s = row instanceof ViewGroup ? (Spinner) ((ViewGroup) row).getChildAt(1) : null;
            rows.add(s == null ? ((TextView) row).getText().toString() : ((TextView) ((ViewGroup) row).getChildAt(0)).getText()
                    + "=" + s.getSelectedItemPosition() + " " + s.getAdapter().getItem(1) + "/" + s.getAdapter().getItem(2));
        }
        return rows;
    }

    /**
     * The row index counts section titles, so in the outputs screen row 2 is Relay 2.
     */
    static void pick(Activity activity, int row, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ((Spinner) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).setSelection(position);
        idle();
    }

    static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    // sends with the chooser's request type at position type (0 SMS, 1 HTTP)
    static void send(Activity activity, int type) {
        // choose(type) then picks SMS or HTTP in the chooser the send button opens.
        activity.findViewById(R.id.send).performClick();
        choose(type);
    }

    static void sendsNothing(Activity activity) {
        activity.findViewById(R.id.send).performClick();
        assertEquals("Nothing to send", ShadowToast.getTextOfLatestToast());
        // Nothing was sent by SMS, and the screen stays open for more picks.
        assertNull(sms().getLastSentTextMessageParams());
        assertFalse(activity.isFinishing());
    }

    static void cancelCloses(Class<? extends Activity> c, long id) {
        // Cleared first, so the null check at the end refers only to this activity.
        sms().clearLastSentTextMessageParams();
        Activity activity = open(c, id).get();
        // A pick is made, but cancel must discard it without sending.
        pick(activity, 1, 1);
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(sms().getLastSentTextMessageParams());
    }

    // the SMS manager is one object for the whole run: forget what earlier tests sent
    @Before
    public void forgetSentSms() {
        // Without this, a message from an earlier test would satisfy the null checks.
        sms().clearLastSentTextMessageParams();
    }

    @Test
    public void setPartitionsStateSendsThePicksBySms() {
        UnitDao dao = new UnitDao(app()).open();
        long id = addUnit(dao, null);
        // With these flags, only the entry set to false is left out of the rows: Partition 2.
        dao.setPartitionsHidden(id, new boolean[] {true, false, true, true});
        ActivityController<SetPartitionsStateActivity> c = open(SetPartitionsStateActivity.class, id);
        assertEquals(Arrays.asList("Partition 1=0 Disarm/Arm", "Partition 3=0 Disarm/Arm", "Partition 4=0 Disarm/Arm"), rows(c.get()));
        sendsNothing(c.get());
        // Disarm-all moves every row to position 1, as row 2 (Partition 4) shows; arm-all then
        // moves them to 2.
        AlarmsActivityTest.menu(c.get()).performIdentifierAction(R.id.all_disarm, 0);
        idle();
        assertEquals("Partition 4=1 Disarm/Arm", rows(c.get()).get(2));
        AlarmsActivityTest.menu(c.get()).performIdentifierAction(R.id.all_arm, 0);
        idle();
        pick(c.get(), 2, 1);
        // The picks 2, 2, 1 must survive recreating the activity.
        c.recreate();
        idle();
        assertEquals(Arrays.asList("Partition 1=2 Disarm/Arm", "Partition 3=2 Disarm/Arm", "Partition 4=1 Disarm/Arm"), rows(c.get()));
        send(c.get(), 0);
        // two bits a partition (1 arm, 2 disarm): arm 1 and 3, disarm 4
        assertArrayEquals(new byte[] {1, 2, (byte) 0x91}, sentSms());
        assertTrue(c.get().isFinishing());
        cancelCloses(SetPartitionsStateActivity.class, id);
    }

    @Test
    public void setOutputsStateSendsThePicksBySms() {
        UnitDao dao = new UnitDao(app()).open();
        long id = addUnit(dao, null);
        // Seven entries cover 2 relays and 5 outputs; only the fourth, false, is left out, so
        // Output 2 is missing.
        dao.setOutputsHidden(id, new boolean[] {true, true, true, false, true, true, true});
        ActivityController<SetOutputsStateActivity> c = open(SetOutputsStateActivity.class, id);
        assertEquals(Arrays.asList("Relays", "Relay 1=0 On/Off", "Relay 2=0 On/Off", "Outputs", "Output 1=0 On/Off",
                "Output 3=0 On/Off", "Output 4=0 On/Off", "Output 5=0 On/Off"), rows(c.get()));
        sendsNothing(c.get());
        // Row indices include the titles: row 2 is Relay 2 and row 5 is Output 3.
        pick(c.get(), 2, 1);
        pick(c.get(), 5, 2);
        c.recreate();
        idle();
        assertEquals(Arrays.asList("Relay 2=1 On/Off", "Output 3=2 On/Off"), Arrays.asList(rows(c.get()).get(2), rows(c.get()).get(5)));
        send(c.get(), 0);
        // by output number: relay 2 on, number 5 (Output 3) off
        assertArrayEquals(new byte[] {1, 3, 0, 1, 0, 0, 2, 0, 0}, sentSms());
        assertTrue(c.get().isFinishing());
        cancelCloses(SetOutputsStateActivity.class, id);
    }

    @Test
    public void bothScreensSendOverHttp() throws Exception {
        BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
        HttpServer server = httpServer(queries);
        long id = addUnit(new UnitDao(app()).open(), "user");
        Activity partitions = open(SetPartitionsStateActivity.class, id).get();
        // All four partitions are shown here; row 0 at position 2 and row 3 at position 1 give
        // "A--D", and each unpicked row gives '-'.
        pick(partitions, 0, 2);
        pick(partitions, 3, 1);
        send(partitions, 1);
        assertEquals("cmd=SetPartitions&imei=" + IMEI + "&partitions=A--D", queries.poll(10, TimeUnit.SECONDS));
        assertTrue(partitions.isFinishing());
        Activity outputs = open(SetOutputsStateActivity.class, id).get();
        // Row 0 is the Relays title, so row 1 is Relay 1; position 1 gives '1' for the first of
        // seven outputs.
        pick(outputs, 1, 1);
        send(outputs, 1);
        assertEquals("cmd=SetOutputs&imei=" + IMEI + "&outputs=1------", queries.poll(10, TimeUnit.SECONDS));
        assertTrue(outputs.isFinishing());
        // The HTTP path sends no SMS.
        assertNull(sms().getLastSentTextMessageParams());
        // let the (error) answers reach the main thread before the test ends
        awaitStarted();
        // Stopped only after the answers arrive, so the server outlives both requests.
        server.stop(0);
    }
}
