/*
 * Tests the per-unit pager screen on a tall display so list rows are laid out. Each test stores a
 * unit, optionally feeds a state packet, and opens the activity either directly with a page extra
 * or through the units list. The helpers then switch pages, find the page's list fragment, read
 * rows, options menu items and context menus, and fill dialogs. The checks cover commands sent by
 * SMS (through the shadow SMS manager) or over HTTP to a local server whose query strings land in
 * queries. controller, activity and pager are replaced on every open, and server is stopped after
 * the test when one was started.
 */
package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.TestData;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.Sensor;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.util.Formats;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class UnitFragmentActivityTest {
    /**
     * Used both as the unit's store time and as the packet time, so the subtitle equals
     * time(TIME).
     */
    static final long TIME = 1500000000000L;
    Application app;
    UnitDao dao;
    ActivityController<UnitFragmentActivity> controller;
    UnitFragmentActivity activity;
    ViewPager pager;
    HttpServer server;
    /**
     * Filled by the HTTP server that tests start; read through query().
     */
    final LinkedBlockingQueue<String> queries = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = new UnitDao(app).open();
    }

    @After
    public void tearDown() {
        // Only the tests that talk HTTP set server.
        if (server != null) server.stop(0);
    }

    long unit(String type, String mod, int inputs, int partitions) {
        // Every unit here has the user "user", which the HTTP requests need for their query.
        return addUnit(dao, "user", type, mod, inputs, partitions, TIME);
    }

    // state payload: input 1 active at 5 V, input 2 passive at 2.5 V, outputs 1 and 3 on, the
    // partition codes, case open, 12.5 V, battery OK 80 %, 23 C, balance 123.45, then the events
    static byte[] state(int[] partitions, int[]... events) {
        return TestData.state(new int[] {0x8800, 0x0400}, 5, partitions, 1, 125, 4, 23, 12345, events);
    }

    void open(Intent intent) {
        // visible() attaches the window, so the pager and its lists lay out child rows.
        controller = Robolectric.buildActivity(UnitFragmentActivity.class, intent).setup().visible();
        activity = controller.get();
        idle();
        pager = (ViewPager) activity.findViewById(R.id.pager);
    }

    void open(long id, int page) {
        // "current_page" is the pager position to start on.
        open(intent(UnitFragmentActivity.class, id).putExtra("current_page", page));
    }

    // as the units list opens it: a tap on the row, or its context menu entry
    void openFromUnits(String entry) {
        // Opens the units list, then reopens the unit screen from the very intent the list
        // started.
        UnitsActivity units = launch().get();
        idle();
        ListView list = (ListView) units.findViewById(android.R.id.list);
        if (entry == null) tap(list, 0);
        else assertTrue(contextMenu(list, 0, entry));
        open(nextStarted());
    }

    ListView page(int item, Class<? extends ListFragment> c) {
        // Several fragments stay alive in the pager; only the one of the wanted class that has a
        // view is used, and an AssertionError naming the class follows if none has.
        pager.setCurrentItem(item);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && f.getView() != null) return ((ListFragment) f).getListView();
        }
        throw new AssertionError(c.getName());
    }

    // the visible options menu items, by id name
    String menu() {
        StringBuilder s = new StringBuilder();
        // Hidden items are skipped, and the names are joined by spaces, e.g. "request_unit_state
        // sensors".
        android.view.Menu m = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) s.append(app.getResources().getResourceEntryName(m.getItem(i).getItemId())).append(' ');
        }
        return s.toString().trim();
    }

    void click(int menuId) {
        clickMenu(activity, menuId);
    }

    static void tap(ListView l, int pos) {
        // getChildAt wants an index among visible children, hence the shift by the first visible
        // position.
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
        idle();
    }

    // long press on a row, then the context menu item with that title; false when not offered
    static boolean contextMenu(ListView l, int pos, String title) {
        AlertDialog before = dialog();
        AlertDialog menu = longPress(l, pos);
        // The same dialog as before means the long press opened no context menu.
        if (menu == before) return false;
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return true;
            }
        }
        // Dismissed when the title is missing, so dialog() is not left returning a stale menu.
        menu.dismiss();
        return false;
    }

    // types into the field of the latest dialog and presses save; true when the dialog closed
    static boolean save(int field, String value) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(field)).setText(value);
        press(YES);
        return !d.isShowing();
    }

    String query() throws Exception {
        // Waits up to 10 s; returns null on timeout, which then fails the comparison.
        return queries.poll(10, TimeUnit.SECONDS);
    }

    // all rows, a section header as "#"
    static String rows(ListView l) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Disabled adapter items are section headers and print as "#"; rows are joined by " /
            // ".
            s.append(i == 0 ? "" : " / ").append(l.getAdapter().isEnabled(i) ? row(l, i) : "#");
        }
        return s.toString();
    }

    static void starts(String prefix, String actual) {
        // Compares only the prefix; a shorter actual string is compared whole and so fails.
        assertEquals(prefix, actual.substring(0, Math.min(prefix.length(), actual.length())));
    }

    String clip() {
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getText().toString();
    }

    static String time(long t) {
        return Formats.formatTimestamp(Formats.createTimestampFormat(), t);
    }

    @Test
    public void pagerShowsSixPagesWithIconTitles() {
        long id = unit("CCU825", "H", 8, 1);
        feed(dao, id, state(new int[] {1}), TIME);
        openFromUnits(null);
        String[] titles = {"STATE", "INPUTS", "OUTPUTS", "PROFILES", "EVENT LOG", "DEVICE INFO"};
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            CharSequence t = pager.getAdapter().getPageTitle(i);
            // Each title is upper-case text plus exactly one ImageSpan icon.
            assertEquals(titles[i], t.toString().trim());
            assertEquals(1, ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length);
        }
        assertEquals(0, pager.getCurrentItem());
        starts("# / Partition|Arm", rows(page(0, PartitionListFragment.class)));
        assertEquals("Dacha", activity.getSupportActionBar().getTitle());
        assertEquals(time(TIME), activity.getSupportActionBar().getSubtitle());
        // Home starts the units list and finishes this screen.
        click(android.R.id.home);
        assertEquals(UnitsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagerWithoutDeviceTypeAndLooping() {
        // A unit with no device type yet gets only the device-info page.
        long id = dao.addUnit("Dacha", "+79001234567", "secret12", null, null, null);
        open(id, 0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("DEVICE INFO", pager.getAdapter().getPageTitle(0).toString().trim());
        assertEquals("Device type|Unknown", row(page(0, DeviceInfoFragment.class), 0));
        assertEquals("request_unit_device_info", menu());
        assertNull(activity.getSupportActionBar().getSubtitle());
        feed(dao, id, deviceInfo("CCU422", "ARISTON", 4, 1), TIME);
        idle();
        // Once device info arrives there are six pages and the pager stays on device info, now at
        // position 5; for ARISTON page 3 is "MODES" instead of profiles.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(5, pager.getCurrentItem());
        assertEquals("MODES", pager.getAdapter().getPageTitle(3).toString().trim());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_loop_unit_pager", true).commit();
        controller.pause().resume();
        idle();
        // Looping multiplies the count by 1000 (6 × 1000 = 6000) and starts in the middle block:
        // 3000 + 5 = 3005. Since 3000 is a multiple of 6, position mod 6 gives the page, so 3004
        // is the event log.
        assertEquals(6000, pager.getAdapter().getCount());
        assertEquals(3005, pager.getCurrentItem());
        assertEquals("request_unit_device_info", menu());
        open(id, 4);
        assertEquals(3004, pager.getCurrentItem());
        assertEquals("EVENT LOG", pager.getAdapter().getPageTitle(3004).toString().trim());
        page(3004, EventLogFragment.class);
        assertEquals("settings", menu());
        click(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void optionsMenuFollowsThePage() throws Exception {
        server = httpServer(queries);
        long id = unit("CCU825", "MZ", 8, 4);
        // One event is fed so the event log holds one entry later.
        feed(dao, id, state(new int[] {1, 1, 1, 1}, new int[] {1, 7}), TIME);
        open(id, 0);
        assertEquals("request_unit_state set_partitions_state partitions_visibility", menu());
        // Request state: confirm, then pick SMS in the chooser.
        click(R.id.request_unit_state);
        press(YES);
        choose(0);
        assertArrayEquals(new byte[] {1, 1}, sentSms());
        click(R.id.set_partitions_state);
        // The set-partitions screen is started with the unit id in "_id".
        assertEquals(id, nextStarted().getLongExtra("_id", 0));
        page(1, InputsFragment.class);
        assertEquals("request_unit_state inputs_visibility sensors", menu());
        click(R.id.sensors);
        assertEquals(SensorsActivity.class.getName(), nextStarted().getComponent().getClassName());
        page(2, OutputListFragment.class);
        assertEquals("request_unit_state set_outputs_state outputs_visibility", menu());
        click(R.id.set_outputs_state);
        assertEquals(SetOutputsStateActivity.class.getName(), nextStarted().getComponent().getClassName());
        page(3, ProfileListFragment.class);
        assertEquals("profiles_visibility", menu());
        assertEquals(1, page(4, EventLogFragment.class).getAdapter().getCount());
        assertEquals("clear_event_log settings", menu());
        click(R.id.clear_event_log);
        press(YES);
        // Clearing empties the log and removes the clear item from the menu.
        assertEquals(0, page(4, EventLogFragment.class).getAdapter().getCount());
        assertEquals("settings", menu());
        assertEquals("Event log cleared", ShadowToast.getTextOfLatestToast());
        page(5, DeviceInfoFragment.class);
        assertEquals("request_unit_device_info", menu());
        // Device info over HTTP: the chooser's second entry sends the GetDeviceInfo query.
        click(R.id.request_unit_device_info);
        press(YES);
        choose(1);
        assertEquals("cmd=GetDeviceInfo&imei=123456789012345", query());
    }

    @Test
    public void visibilityDialogsHideRows() {
        long id = unit("CCU825", "MZ", 8, 4);
        open(id, 0);
        click(R.id.partitions_visibility);
        AlertDialog d = dialog();
        // All four start checked; four clicks uncheck them all, which is refused with a toast and
        // leaves the dialog open.
        for (int i = 0; i < 4; i++) shadowOf(d).clickOnItem(i);
        press(YES);
        assertEquals("All partitions are hidden", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Checking Partition 2 again makes the save valid, and it becomes the only partition
        // shown.
        shadowOf(d).clickOnItem(1);
        press(YES);
        assertFalse(d.isShowing());
        starts("# / Partition 2|Unknown / #", rows(page(0, PartitionListFragment.class)));
        page(1, InputsFragment.class);
        click(R.id.inputs_visibility);
        // Hiding item 0 (Input 1) leaves Input 2 as the first row.
        shadowOf(dialog()).clickOnItem(0);
        press(YES);
        assertEquals("Input 2|Unknown", row(page(1, InputsFragment.class), 0));
        page(2, OutputListFragment.class);
        click(R.id.outputs_visibility);
        shadowOf(dialog()).clickOnItem(0);
        press(YES);
        starts("# / Relay 2|Unknown / #", rows(page(2, OutputListFragment.class)));
        page(3, ProfileListFragment.class);
        click(R.id.profiles_visibility);
        shadowOf(dialog()).clickOnItem(0);
        press(YES);
        assertEquals("Profile 2|", row(page(3, ProfileListFragment.class), 0));
    }

    @Test
    public void statePageRowsTapAndContextMenu() throws Exception {
        server = httpServer(queries);
        long id = unit("CCU825", "MZ", 8, 4);
        feed(dao, id, state(new int[] {1, 2, 0, 1}, new int[] {1, 7}), TIME);
        // Partition 4, the entry set to false, is left out of the rows below.
        dao.setPartitionsHidden(id, new boolean[] {true, true, true, false});
        open(id, 0);
        ListView l = page(0, PartitionListFragment.class);
        // Positions: 0 header, 1–3 partitions, 4 header, 5 power, 6 battery, 7 header, 8 case, 9
        // temperature, 10 balance.
        assertEquals("# / Partition 1|Arm / Partition 2|Disarm / Partition 3|Unknown / # / Power supply|12.5 V"
                + " / Battery|OK, 80% / # / Case|Open / Temperature|23 \u00b0C / Balance|123.45", rows(l));
        // Partition 2 is disarmed; its tap offers two commands, and the first one is sent by SMS.
        tap(l, 2);
        assertEquals(2, dialog().getListView().getCount());
        choose(0);
        choose(0);
        assertArrayEquals(new byte[] {1, 2, 4}, sentSms());
        // Partition 3 over HTTP: only its third character in the query is set.
        tap(l, 3);
        choose(1);
        choose(1);
        assertEquals("cmd=SetPartitions&imei=123456789012345&partitions=--D-", query());
        // The power row is marked by the fed event; battery is unmarked and offers no Show alarms.
        assertTrue(marked(l, 5));
        assertFalse(marked(l, 6) || contextMenu(l, 6, "Show alarms"));
        assertTrue(contextMenu(l, 5, "Show alarms"));
        assertEquals(AlarmType.POWER_SUPPLY, nextStarted().getSerializableExtra("alarm_type"));
        assertTrue(contextMenu(l, 5, "Reset alarms"));
        press(YES);
        // Reset clears both the mark and the active power-fault events in the database.
        assertFalse(marked(l, 5) || dao.hasActivePowerFaultEvents(id));
        assertTrue(contextMenu(l, 9, "Packet log"));
        assertEquals(PacketLogType.TEMP, nextStarted().getSerializableExtra("packet_log_type"));
        // The case row offers no packet log, while temperature does.
        assertFalse(contextMenu(l, 8, "Packet log"));
        assertTrue(contextMenu(l, 1, "Edit"));
        // An empty name, and "partition 2", which differs from the existing "Partition 2" only in
        // case, are both refused.
        assertFalse(save(R.id.name, "") || save(R.id.name, "partition 2"));
        assertTrue(save(R.id.name, "Home"));
        assertEquals("Home|Arm", row(l, 1));
    }

    @Test
    public void singlePartitionIsAlwaysShownAndOffersProtect() throws Exception {
        server = httpServer(queries);
        long id = unit("CCU825", "H", 8, 1);
        // The single partition is shown even with a false flag, and its row title carries no
        // number.
        dao.setPartitionsHidden(id, new boolean[] {false});
        open(id, 0);
        ListView l = page(0, PartitionListFragment.class);
        assertEquals("Partition|Unknown", row(l, 1));
        tap(l, 1);
        // A single partition offers three commands instead of two.
        assertEquals(3, dialog().getListView().getCount());
        choose(2);
        choose(0);
        assertArrayEquals(new byte[] {1, 2, 3}, sentSms());
        tap(l, 1);
        choose(1);
        choose(1);
        assertEquals("cmd=SetPartitions&imei=123456789012345&partitions=D", query());
    }

    @Test
    public void inputsPageStatesSensorAndContextMenu() {
        long id = unit("CCU825", "H", 8, 1);
        // Added before opening, so it is the last entry in the sensor spinner.
        dao.insertSensor(new Sensor("Temp", "U*10", 1, "C"));
        feed(dao, id, state(new int[] {1}, new int[] {15, 1, 1, 1}), TIME);
        open(id, 1);
        ListView l = page(1, InputsFragment.class);
        // One row per input of the 8-input unit.
        assertEquals(8, l.getAdapter().getCount());
        starts("Input 1|Active / Input 2|Passive / Input 3|Unknown", rows(l));
        assertTrue(marked(l, 0) && !marked(l, 1));
        assertTrue(contextMenu(l, 1, "Edit"));
        // "INPUT 1" differs from "Input 1" only in case and is refused.
        assertFalse(save(R.id.name, "") || save(R.id.name, "INPUT 1"));
        ((CheckBox) dialog().findViewById(R.id.analog)).setChecked(true);
        Spinner sensors = (Spinner) dialog().findViewById(R.id.sensor);
        sensors.setSelection(sensors.getCount() - 1);
        ((EditText) dialog().findViewById(R.id.active_state_description)).setText("On");
        assertTrue(save(R.id.name, "Boiler"));
        // Input 2 is at 2.5 V; with U*10 and precision 1 it shows 2.5 × 10 = "25.0 C".
        assertEquals("Boiler|25.0 C", row(l, 1));
        // The database numbers inputs from 1, so row 1 is input 2.
        assertEquals("On", dao.getInput(id, 2).getActiveStateDescription());
        assertTrue(contextMenu(l, 0, "Show alarms"));
        Intent alarms = nextStarted();
        assertEquals(AlarmType.INPUT, alarms.getSerializableExtra("alarm_type"));
        // Row 0 is input 1, and the number goes into "alarm_input_number".
        assertEquals(1, alarms.getIntExtra("alarm_input_number", 0));
        assertTrue(contextMenu(l, 0, "Reset alarms"));
        press(YES);
        // After the reset the row is unmarked and no longer offers a reset.
        assertFalse(marked(l, 0) || contextMenu(l, 0, "Reset alarms"));
        assertTrue(contextMenu(l, 0, "Packet log"));
        assertEquals(1, nextStarted().getIntExtra("number", 0));
    }

    @Test
    public void outputsPageSendsAndEdits() {
        long id = unit("CCU825", "H", 8, 1);
        feed(dao, id, state(new int[] {1}), TIME);
        open(id, 2);
        ListView l = page(2, OutputListFragment.class);
        // The outputs value 5 sets bits 0 and 2: Relay 1 on, Relay 2 off, Output 1 (number 3) on.
        starts("# / Relay 1|On / Relay 2|Off / # / Output 1|On / Output 2|Off", rows(l));
        // 2 headers + 2 relays + 5 outputs = 9 items.
        assertEquals(9, l.getAdapter().getCount());
        tap(l, 2);
        // Relay 2 is off, so the dialog opens with its current state, item 1, checked.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        choose(0);
        choose(0);
        // Switching number 2 on gives a 1 in its byte and 0 for the other six numbers.
        assertArrayEquals(new byte[] {1, 3, 0, 1, 0, 0, 0, 0, 0}, sentSms());
        assertTrue(contextMenu(l, 4, "Edit"));
        // "relay 1" only changes the case of "Relay 1" and is refused; then a new name is typed
        // and an empty on-state text is refused.
        assertFalse(save(R.id.name, "relay 1"));
        ((EditText) dialog().findViewById(R.id.name)).setText("Gate");
        assertFalse(save(R.id.on_state_description, ""));
        assertTrue(save(R.id.on_state_description, "Open"));
        assertEquals("Gate|Open", row(l, 4));
        assertTrue(contextMenu(l, 4, "Packet log"));
        // Row 4 is Output 1, which is output number 3.
        assertEquals(3, nextStarted().getIntExtra("number", 0));
    }

    @Test
    public void aristonShowsItsOwnPages() {
        long id = unit("CCU422", "ARISTON", 4, 1);
        feed(dao, id, state(new int[] {1}), TIME);
        open(id, 0);
        // This unit's state page has no partition section, and battery shows "OK" without a
        // percentage.
        assertEquals("# / Power supply|12.5 V / Battery|OK / # / Case|Open / Temperature|23 \u00b0C",
                rows(page(0, PartitionListFragment.class)));
        ListView l = page(2, OutputListFragment.class);
        // The outputs page holds a single "Reset" row.
        assertEquals("Reset|", rows(l));
        tap(l, 0);
        press(YES);
        choose(0);
        // Reset sends the same bytes as switching number 2 on in outputsPageSendsAndEdits.
        assertArrayEquals(new byte[] {1, 3, 0, 1, 0, 0, 0, 0, 0}, sentSms());
        page(1, InputsFragment.class);
        // Only request_unit_state appears on this unit's inputs page.
        assertEquals("request_unit_state", menu());
    }

    @Test
    public void profilesPageAppliesAndEdits() {
        long id = unit("CCU825", "H", 8, 1);
        feed(dao, id, state(new int[] {1}, new int[] {16, 2, 3}), TIME);
        // The "Profiles" context entry opens the pager directly on page 3.
        openFromUnits("Profiles");
        ListView l = page(3, ProfileListFragment.class);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(8, l.getAdapter().getCount());
        // Only profile 3 shows a time, the one the fed event gives.
        starts("Profile 1| / Profile 2| / Profile 3|" + time(TIME), rows(l));
        tap(l, 0);
        press(YES);
        choose(0);
        // Applying row 0 (profile 1) sends 0 as its last byte.
        assertArrayEquals(new byte[] {1, 14, 0}, sentSms());
        assertTrue(contextMenu(l, 0, "Edit"));
        // "Profile 3" is a name already in use and is refused.
        assertFalse(save(R.id.name, "") || save(R.id.name, "Profile 3"));
        assertTrue(save(R.id.name, "Night"));
        assertEquals("Night|", row(l, 0));
    }

    @Test
    public void eventLogListsNewestFirstAndCopies() {
        long id = unit("CCU825", "MZ", 8, 4);
        // The first packet brings three events; the second, a minute later, brings two more.
        feed(dao, id, state(new int[] {1, 1, 1, 1}, new int[] {1, 1},
                new int[] {17, 2, 2, 4, 3, '+', '7', '9'}, new int[] {16, 3, 5}), TIME);
        feed(dao, id, state(new int[] {1, 1, 1, 1}, new int[] {20, 4, 0x34, 0x12}, new int[] {15, 5, 3, 1}), TIME + 60000);
        openFromUnits("Event log");
        assertEquals(4, pager.getCurrentItem());
        ListView l = page(4, EventLogFragment.class);
        String t1 = time(TIME + 60000);
        String t0 = time(TIME);
        // Rows run in reverse feed order, newest packet first and the later event of a packet
        // first; 0x34, 0x12 give 0x1234 = 4660, and '+', '7', '9' give "+79".
        assertEquals(t1 + "|Input active, Input 3 / " + t1 + "|External error, 4660 / " + t0 + "|Profile applied, Profile 5 / "
                + t0 + "|Armed, Partition 2, SMS, +79 / " + t0 + "|Power fault", rows(l));
        // Only the newest row is marked.
        assertTrue(marked(l, 0) && !marked(l, 1));
        assertTrue(contextMenu(l, 3, "Copy to clipboard"));
        // The copy is the row's time, a newline, then its text.
        assertEquals(t0 + "\nArmed, Partition 2, SMS, +79", clip());
    }

    @Test
    public void deviceInfoPageShowsStoredRowsAndCopies() {
        // The unit stores device info but no state is fed; the page must show the stored rows.
        long id = unit("CCU825", "H+E011D", 16, 1);
        open(id, 5);
        ListView l = page(5, DeviceInfoFragment.class);
        assertEquals("Device type|CCU825 / Modification|H+E011-DROID / Hardware version|1.2 / Firmware version|3.4"
                + " / Boot loader version|5.6 / Firmware build date|2016-01-02 / Country code|RU"
                + " / Hardware ID|000102030405060708090A0B0C0D0EAB / IMEI|123456789012345", rows(l));
        assertTrue(contextMenu(l, 7, "Copy to clipboard"));
        // Copying row 7 gives "label: value" on one line.
        assertEquals("Hardware ID: 000102030405060708090A0B0C0D0EAB", clip());
    }
}
