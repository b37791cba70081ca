/*
 * Tests HTTP requests end to end. Two DeviceServer Java processes, started once per class on
 * loopback ports, answer the app. Each test drives real screens through the shared TestData steps
 * (menus, dialogs, list rows and the row 0 or row 1 send chooser), waits until the request's
 * ongoing notification is gone, and then checks the store, notifications and started activities.
 * Both processes live for the whole class, so anything they keep between requests is shared by all
 * tests. Each test gets its own UnitDao, opened before it and closed after it, and points
 * pref_server_url where it needs.
 */
package ru.quavenia.uguard.comm.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quavenia.uguard.MainApplication;
import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.MessageProcessor;
import ru.quavenia.uguard.TestData;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.BatteryState;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.event.ArmEvent;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.model.event.InputActiveEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.ui.AlarmsActivity;
import ru.quavenia.uguard.ui.CancelHttpRequestActivity;
import ru.quavenia.uguard.ui.HttpErrorResponseActivity;
import ru.quavenia.uguard.ui.OutputListFragment;
import ru.quavenia.uguard.ui.PartitionListFragment;
import ru.quavenia.uguard.ui.ProfileListFragment;
import ru.quavenia.uguard.ui.SetOutputsStateActivity;
import ru.quavenia.uguard.ui.SetPartitionsStateActivity;
import ru.quavenia.uguard.ui.UnitFragmentActivity;
import ru.quavenia.uguard.ui.UnitsActivity;
import ru.quavenia.uguard.ui.adapter.OutputItem;

@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {
    /**
     * USER and PASSWORD are given both to the server processes and to each unit. IMEI is stored on
     * units and served by the first process; SHORT_IMEI, which is IMEI without its last digit, is
     * served by the second.
     */
    static final String USER = "owner", PASSWORD = "secret123", IMEI = "356938035643809", SHORT_IMEI = "35693803564380";
    /**
     * Every started process, so that stopServers can destroy them.
     */
    static final List<Process> servers = new ArrayList<Process>();
    /**
     * Set once by startServers: url answers with IMEI, and shortImeiUrl answers with SHORT_IMEI.
     */
    static String url, shortImeiUrl;

    // Starts the stand-in on a free loopback port and gives its URL.
    static String server(String imei) throws Exception {
        // The port is only reserved and released, so the child process binds it afresh.
        int port = freePort();
        // Runs the JVM that runs the tests on a source file given by a path relative to the
        // working directory, with the port, credentials and IMEI as arguments. stderr is merged
        // into stdout, so a start-up error comes back on the same stream.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/DeviceServer.java", "" + port, USER, PASSWORD, imei).redirectErrorStream(true).start();
        servers.add(p);
        // Blocks until the first output line, so no test sends before the server is listening. If
        // the process fails, that line is an error or null and the assertion stops the class.
        assertEquals("listening on " + port, new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        return "http://127.0.0.1:" + port + "/";
    }

    /**
     * Port 0 asks the system for any free port, bound on loopback with a backlog of 1. The number
     * can still be read after close, and it is also used for URLs where nothing listens, to force
     * connection failures.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        return s.getLocalPort();
    }

    /**
     * Both processes start before any test and stay up until stopServers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        url = server(IMEI);
        shortImeiUrl = server(SHORT_IMEI);
    }

    /**
     * Kills every process that server added, including one whose start-up check failed, since it
     * was added before the check.
     */
    @AfterClass
    public static void stopServers() {
        for (Process p : servers) {
            p.destroy();
        }
    }

    /**
     * Fresh for each test: opened by openStore and closed by closeStore.
     */
    UnitDao db;

    @Before
    public void openStore() {
        db = new UnitDao(app()).open();
    }

    @After
    public void closeStore() {
        db.close();
    }

    /**
     * pref_server_url is where row 0 of the send chooser goes.
     */
    static void setServer(String value) {
        pref("pref_server_url", value);
    }

    long addUnit(String name, String host, DeviceType type) {
        // Phone and SMS password stay null; USER and PASSWORD go in as credentials, and host is
        // the address that row 1 uses.
        long id = db.addUnit(name, null, null, USER, PASSWORD, host);
        // The IMEI must match what the server reports, or the request fails as an unknown IMEI, as
        // the failure test shows.
        db.setDeviceImei(id, IMEI);
        // A null type leaves the unit's type unknown until device info sets it.
        db.setUnitDeviceType(id, type);
        return id;
    }

    /**
     * Ongoing notifications are request progress; the rest include alarm notifications, as the
     * state test shows.
     */
    static List<Notification> notifications(boolean ongoing) {
        List<Notification> result = new ArrayList<Notification>();
        for (Notification n : TestData.notifications()) {
            if (((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) == ongoing) {
                result.add(n);
            }
        }
        return result;
    }

    // Runs the main looper until the request's progress notification is gone (bounded).
    static void awaitEnd() throws InterruptedException {
        // Bounded at 10 s, so a stuck request fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        // Idles first and after each pause, so completion callbacks posted to the main looper run;
        // if no progress notification is up, it returns after one idle.
        for (idle(); !notifications(true).isEmpty(); idle()) {
            assertTrue("request did not end", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    // In the request-type chooser picks a row (0 = HTTP, 1 = the unit's host) and sends.
    static void send(int row) {
        AlertDialog chooser = dialog();
        // The latest dialog must be the chooser; performItemClick passes the row as both position
        // and id.
        chooser.getListView().performItemClick(null, row, row);
        press(YES);
    }

    static void confirmAndSend(int row) {
        // The first YES answers the command's own confirmation, which then opens the chooser.
        press(YES);
        send(row);
    }

    static UnitFragmentActivity unitScreen(long id, int page) {
        // current_page picks the pager page; these tests use 0 for partitions, 2 for outputs and 3
        // for profiles.
        return start(UnitFragmentActivity.class, intent(UnitFragmentActivity.class, id).putExtra("current_page", page));
    }

    /**
     * Leaves the request finished, so callers can check the store or started screens right after.
     */
    static void requestDeviceInfo(UnitFragmentActivity activity, int row) throws InterruptedException {
        clickMenu(activity, R.id.request_unit_device_info);
        confirmAndSend(row);
        awaitEnd();
    }

    static void clickRow(FragmentActivity activity, Class<? extends ListFragment> type, int position) {
        // Several pages can be attached at once, so the first added fragment of the given type is
        // used; if there is none, an AssertionError names the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                ((ListFragment) f).getListView().performItemClick(null, position, position);
                idle();
                return;
            }
        }
        throw new AssertionError(type.getName());
    }

    // The units list's context menu on its first row.
    static void unitsMenu(UnitsActivity activity, int id) {
        // Calls the handler directly instead of long-pressing, with menu info for position 0, id 0
        // and no view; that first row is the unit each test adds.
        activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        idle();
    }

    List<Event> events(long id) {
        // Every stored event of the unit in cursor order, decoded by readEvent; the cursor is
        // closed before returning.
        Cursor c = db.getUnitEvents(id);
        List<Event> result = new ArrayList<Event>();
        while (c.moveToNext()) {
            result.add(db.readEvent(c));
        }
        c.close();
        return result;
    }


    static Intent started(Class<?> type) {
        // Consumes the next started intent; if none was started, the null makes the check throw.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void deviceInfoIsStoredAndRebuildsUnitScreenOnPage5() throws Exception {
        setServer(url);
        long id = addUnit("Dacha", null, null);
        UnitFragmentActivity activity = unitScreen(id, 0);
        // The unit starts with no type, so the answer fills in both the device info and the unit
        // type derived from it.
        requestDeviceInfo(activity, 0);
        assertEquals("CCU825", db.getDeviceInfo(id).getDeviceType());
        assertEquals(DeviceType.CCU825_MZ, db.getUnit(id).getDeviceType());
        // The screen was opened on page 0 but shows page 5 after the answer.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
    @Test
    public void deviceInfoWithoutOptionalCountsGivesTheVariantOfTheCountsGiven() throws Exception {
        long id = addUnit("Dacha", null, null);
        // modification, optional counts, the type stored
        Object[][] cases = {
                {"HOME", "", DeviceType.CCU825_HOME},
                {"HOME+", "", DeviceType.CCU825_HOME_PLUS},
                {"HOME+", ",\"InputsCount\":16", DeviceType.CCU825_HOME_PLUS_E011},
                {"PLC", ",\"PartitionsCount\":4", DeviceType.CCU825_PLC_MZ},
                {"PLC", "", DeviceType.CCU825_PLC}};
        // The same unit takes every case, so each answer overwrites the type the previous one
        // stored.
        for (Object[] c : cases) {
            JSONObject json = new JSONObject("{\"DeviceType\":\"CCU825\",\"DeviceMod\":\"" + c[0] + "\",\"HwVer\":\"3.1\","
                    + "\"FwVer\":\"1.2.0\",\"BootVer\":\"1.0\",\"FwBuildDate\":\"2020-01-15\",\"CountryCode\":\"RU\","
                    + "\"Serial\":\"00112233445566778899AABBCCDDEEFF\",\"IMEI\":\"" + IMEI + "\",\"uGuardVerCode\":1" + c[1] + "}");
            // No server here: each JSON answer goes straight through ResponseParser and
            // MessageProcessor, with no raw payload, at time 1000, marked as HTTP.
            new MessageProcessor(app(), db, id).process(ResponseParser.parseDeviceInfo(json), null, 1000, DeliveryType.HTTP);
            assertEquals(c[2], db.getUnit(id).getDeviceType());
        }
    }

    @Test
    public void attendedStateStoresStateAndEventsAndNotifiesAlarms() throws Exception {
        setServer(url);
        long id = addUnit("Dacha", null, DeviceType.CCU825_MZ);
        // The stand-in's active inputs 1, 3 and 7 reported alarms at its start; only this test
        // acknowledges (ack=1, clearing them), the other tests' events are left out below.
        unitsMenu(launch().get(), R.id.request_unit_state);
        confirmAndSend(0);
        awaitEnd();
        DeviceState s = db.getUnitState(id);
        // Inputs 1 and 7 (indices 0 and 6) are active and input 2 is not; there are seven outputs
        // and four partitions, the fourth with a state.
        assertTrue(s.getInputStates()[0].isActive() && !s.getInputStates()[1].isActive() && s.getInputStates()[6].isActive());
        assertEquals(7, s.getOutputStates().length);
        assertEquals(4, s.getPartitionStates().length);
        assertNotNull(s.getPartitionStates()[3]);
        assertEquals(BatteryState.OK, s.getBatteryState());
        assertEquals(23, (int) s.getTemp());
        // Collects the numbers of input alarm events; sorting makes the check independent of
        // storage order.
        List<Integer> active = new ArrayList<Integer>();
        for (Event e : events(id)) {
            // Every event stored for this unit must be marked as delivered by HTTP.
            assertEquals(DeliveryType.HTTP, e.getDeliveryType());
            if (e instanceof InputActiveEvent) {
                active.add(((InputActiveEvent) e).getInputNumber());
            }
        }
        Collections.sort(active);
        assertEquals(Arrays.asList(1, 3, 7), active);
        // The first non-ongoing notification must open the alarms screen for this unit.
        Intent open = shadowOf(notifications(false).get(0).contentIntent).getSavedIntent();
        assertEquals(AlarmsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("_id", -1));
    }

    @Test
    public void setCommandsChangeTheDeviceAndStoreItsAnswer() throws Exception {
        setServer(url);
        long id = addUnit("Dacha", null, DeviceType.CCU825_MZ);
        // Page 2 holds the outputs list.
        UnitFragmentActivity unit = unitScreen(id, 2);
        // one output: relay 1 (row 1 after the relay section) on
        clickRow(unit, OutputListFragment.class, 1);
        // Confirms the relay switch, then sends by row 0.
        press(YES);
        send(0);
        awaitEnd();
        assertEquals(Boolean.TRUE, db.getUnitState(id).getOutputStates()[0]);
        // seven outputs: 1 off, 2..7 on, chosen as each row's spinner reports it
        SetOutputsStateActivity outputs = start(SetOutputsStateActivity.class, intent(SetOutputsStateActivity.class, id));
        ListView list = (ListView) outputs.findViewById(android.R.id.list);
        // Rows other than OutputItem, such as section headers, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof OutputItem) {
                OutputItem item = (OutputItem) list.getAdapter().getItem(i);
                // Sets each spinner position directly; the assertion below shows that position 1
                // means on and 2 means off.
                item.onItemSelected(null, null, item.getOutput().getNumber() == 1 ? 2 : 1, 0);
            }
        }
        // The send button opens the chooser once the looper runs.
        outputs.findViewById(R.id.send).performClick();
        idle();
        send(0);
        awaitEnd();
        assertEquals("[false, true, true, true, true, true, true]", Arrays.toString(db.getUnitState(id).getOutputStates()));
        // one partition: partition 2 (row 2) armed
        unit = unitScreen(id, 0);
        clickRow(unit, PartitionListFragment.class, 2);
        AlertDialog choice = dialog();
        // The position is ARM's ordinal, which relies on the dialog rows following PartitionState
        // order.
        choice.getListView().performItemClick(null, PartitionState.ARM.ordinal(), 0);
        press(YES);
        send(0);
        awaitEnd();
        // Only partition 2 changes; the others read DISARM.
        assertEquals("[DISARM, ARM, DISARM, DISARM]", Arrays.toString(db.getUnitState(id).getPartitionStates()));
        // four partitions: all armed
        SetPartitionsStateActivity partitions = start(SetPartitionsStateActivity.class, intent(SetPartitionsStateActivity.class, id));
        // After the all_arm menu item and a send, every partition must read ARM.
        clickMenu(partitions, R.id.all_arm);
        partitions.findViewById(R.id.send).performClick();
        idle();
        send(0);
        awaitEnd();
        assertEquals("[ARM, ARM, ARM, ARM]", Arrays.toString(db.getUnitState(id).getPartitionStates()));
        // profile 3 (row 2)
        unit = unitScreen(id, 3);
        clickRow(unit, ProfileListFragment.class, 2);
        confirmAndSend(0);
        awaitEnd();
        // Counts arm events and keeps the number of the last profile event in cursor order; the
        // four partitions armed above account for at least four arm events.
        int arms = 0;
        Integer profile = null;
        for (Event e : events(id)) {
            arms += e instanceof ArmEvent ? 1 : 0;
            profile = e instanceof ProfileAppliedEvent ? ((ProfileAppliedEvent) e).getProfileNumber() : profile;
        }
        assertTrue(arms >= 4);
        assertEquals(Integer.valueOf(3), profile);
    }

    @Test
    public void hostEntryGoesToUnitHostAndPlainEntryToServerUrl() throws Exception {
        // The server preference points at a free port with nothing listening, so only the unit's
        // host can answer.
        setServer("http://127.0.0.1:" + freePort() + "/");
        // The host is url without its scheme: host, port and trailing slash.
        long id = addUnit("Dacha", url.substring("http://".length()), null);
        UnitFragmentActivity activity = unitScreen(id, 0);
        requestDeviceInfo(activity, 1);
        // Row 1 used the host, so no error screen opens and the type is stored.
        assertNull(nextStarted());
        assertEquals(DeviceType.CCU825_MZ, db.getUnit(id).getDeviceType());
        // Row 0 goes to the dead server URL and opens the error screen with a connection failure.
        requestDeviceInfo(activity, 0);
        assertTrue(started(HttpErrorResponseActivity.class).getStringExtra("text").contains("Connect"));
    }

    @Test
    public void progressNotificationOpensCancelScreenWhoseYesCancelsTheRequest() throws Exception {
        // Accepts connections but never answers, which keeps the request in progress; the 10 s
        // timeouts stop a failure from hanging the test.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        silent.setSoTimeout(10000);
        setServer("http://127.0.0.1:" + silent.getLocalPort() + "/");
        long id = addUnit("Dacha", null, null);
        UnitFragmentActivity activity = unitScreen(id, 0);
        clickMenu(activity, R.id.request_unit_device_info);
        confirmAndSend(0);
        // Returns once the app has connected, so the request is in flight when its notification is
        // checked.
        Socket connection = silent.accept();
        connection.setSoTimeout(10000);
        assertEquals(1, notifications(true).size());
        // Firing the notification's intent must start the cancel screen, titled with the unit
        // name.
        notifications(true).get(0).contentIntent.send();
        Intent intent = started(CancelHttpRequestActivity.class);
        assertEquals("Dacha", intent.getStringExtra("title"));
        CancelHttpRequestActivity cancel = start(CancelHttpRequestActivity.class, intent);
        // YES cancels: the screen finishes and the progress notification goes at once.
        press(YES);
        assertTrue(cancel.isFinishing());
        assertTrue(notifications(true).isEmpty());
        // the app closes the connection, and the request's end brings no answer and no error
        InputStream in = connection.getInputStream();
        while (in.read() != -1) {
            // read the request until the app hangs up
        }
        connection.close();
        silent.close();
        // Waits for every thread whose class name ends with CommandSender$Request, at most 10 s
        // each, so the cancelled request has ended before the final checks.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("CommandSender$Request")) {
                t.join(10000);
            }
        }
        // Runs whatever the ended request posted; neither an error screen nor an answer
        // notification may appear.
        idle();
        assertNull(nextStarted());
        assertTrue(notifications(false).isEmpty());
    }

    @Test
    public void failuresOpenErrorScreenWithUnitAndReasonAndStoreNothing() throws Exception {
        long id = addUnit("Garage", null, null);
        UnitFragmentActivity activity = unitScreen(id, 0);
        // Each case gives a server URL, password, IMEI and the text the error must contain. A free
        // port gives a connection error, a wrong password HTTP 401, a wrong IMEI an unknown-IMEI
        // error, and the server with SHORT_IMEI an invalid response.
        String[][] cases = {
                {"http://127.0.0.1:" + freePort() + "/", PASSWORD, IMEI, "Connect"},
                {url, "wrongpass", IMEI, "HTTP 401"},
                {url, PASSWORD, "111111111111111", "Unknown IMEI"},
                {shortImeiUrl, PASSWORD, SHORT_IMEI, "Invalid response"}};
        Intent intent = null;
        for (String[] c : cases) {
            setServer(c[0]);
            // Changes only the password, keeping the name and USER.
            db.updateUnit(id, "Garage", null, null, USER, c[1], null);
            db.setDeviceImei(id, c[2]);
            requestDeviceInfo(activity, 0);
            intent = started(HttpErrorResponseActivity.class);
            assertEquals("Garage", intent.getStringExtra("title"));
            assertTrue(intent.getStringExtra("text"), intent.getStringExtra("text").contains(c[3]));
            // A failed request stores neither device info nor a type.
            assertNull(db.getDeviceInfo(id).getDeviceType());
            assertNull(db.getUnit(id).getDeviceType());
        }
        // Opens the screen from the last case's intent; its dialog must repeat the title and text.
        start(HttpErrorResponseActivity.class, intent);
        AlertDialog error = dialog();
        assertEquals("Garage", shadowOf(error).getTitle().toString());
        assertEquals(intent.getStringExtra("text"), shadowOf(error).getMessage().toString());
        // The neutral button copies the error text to the clipboard.
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(intent.getStringExtra("text"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void requestFromAFinishedScreenStillLands() throws Exception {
        // Fails early if the test runs without the app's own application class.
        assertTrue(app() instanceof MainApplication);
        setServer(url);
        long id = addUnit("Dacha", null, null);
        ActivityController<UnitsActivity> units = launch();
        unitsMenu(units.get(), R.id.request_unit_device_info);
        confirmAndSend(0);
        // The units screen is destroyed while the request runs, yet the answer must still be
        // stored.
        units.pause().stop().destroy();
        awaitEnd();
        assertEquals(DeviceType.CCU825_MZ, db.getUnit(id).getDeviceType());
    }
}
