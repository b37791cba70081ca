package ru.quavenia.uguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.IncomingCallAction;
import ru.quavenia.uguard.comm.IncomingDataActivityReceiver;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.model.event.PowerFaultEvent;

@RunWith(RobolectricTestRunner.class)
public class UnitsActivityTest {
    static final int[] FIELDS = {R.id.unit_name, R.id.phone, R.id.sms_password, R.id.imei,
            R.id.user_name, R.id.user_password, R.id.ccu_host};

    Application app;
    UnitDao dao;
    ActivityController<UnitsActivity> controller;
    UnitsActivity activity;
    ListView list;

    @Before
    public void setUp() {
        app = app();
        dao = new UnitDao(app).open();
        controller = launch();
        activity = controller.get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    @After
    public void close() {
        dao.close();
    }

    /** The unit dialog: add_unit from the options menu (row < 0) or edit_unit from the row's context menu. */
    AlertDialog unitDialog(int row) {
        if (row < 0) {
            clickMenu(activity, R.id.add_unit);
        } else {
            pick(row, R.id.edit_unit);
        }
        return dialog();
    }

    /** Fills name, phone, SMS password, IMEI, user name, user password, host and presses save. */
    static void save(AlertDialog dialog, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        }
        dialog.getButton(YES).performClick();
        idle();
    }

    long addUnit(String... values) {
        save(unitDialog(-1), values);
        return dao.getUnitIdByName(values[0]);
    }

    /** The visible context menu entry with this id, or null when hidden. */
    static MenuItem entry(AlertDialog menu, int id) {
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == id) {
                return (MenuItem) adapter.getItem(i);
            }
        }
        return null;
    }

    void pick(int row, int id) {
        AlertDialog menu = longPress(list, row);
        MenuItem item = entry(menu, id);
        assertNotNull("hidden entry " + id, item);
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == item) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle();
    }

    /** Stores the device type as a device-info answer does, with its incoming-data broadcast. */
    void setType(long id, DeviceType type) {
        dao.setUnitDeviceType(id, type);
        IncomingDataActivityReceiver.notifyListeners(app, id, 0);
        idle();
    }

    String marks(AlertDialog dialog) {
        StringBuilder result = new StringBuilder();
        for (int id : FIELDS) {
            CharSequence error = ((EditText) dialog.findViewById(id)).getError();
            if (error != null) {
                result.append(id).append('=').append(error).append(';');
            }
        }
        return result.toString();
    }

    String mark(int field, int message) {
        return field + "=" + activity.getString(message) + ";";
    }

    @Test
    public void listShowsUnitsMarksAlarmsIsRebuiltAndOpensUnit() {
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());

        long id = addUnit("Dacha", PHONE, "secret12");
        assertEquals("Dacha", text(list, 0, android.R.id.text1).toString());
        assertEquals(PHONE, text(list, 0, android.R.id.text2).toString());
        assertFalse(marked(list, 0));

        PowerFaultEvent old = new PowerFaultEvent();
        old.setSentTime(1000L);
        dao.insertEvent(id, old);
        IncomingDataActivityReceiver.notifyListeners(app, id, 1);
        idle();
        assertTrue(marked(list, 0));

        purge("3");
        assertFalse(marked(list, 0));

        dao.addUnit("Garage", "+79007654321", "secret12", null, null, null);
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());

        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = nextStarted();
        assertEquals(UnitFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra("_id", -1));
        assertEquals(0, started.getIntExtra("current_page", -1));
    }

    @Test
    public void addAndEditUnitStoreImeiAndCallActionAndWarnWithoutSmsPassword() {
        AlertDialog dialog = unitDialog(-1);
        ((Spinner) dialog.findViewById(R.id.incoming_call_actions)).setSelection(1);
        save(dialog, "Dacha", PHONE, "", IMEI, "admin", "password1", "ccu.example");
        assertFalse(dialog.isShowing());
        long id = dao.getUnitIdByName("Dacha");
        assertEquals(IMEI, dao.getDeviceImei(id));
        assertEquals(IncomingCallAction.UPDATE_BY_CUSTOM_HOST, dao.getIncomingCallAction(id));
        assertEquals("http://ccu.example", dao.getUnit(id).getHost());
        AlertDialog warning = dialog();
        assertTrue(warning.isShowing());
        assertEquals(activity.getString(R.string.empty_sms_password), shadowOf(warning).getMessage().toString());

        AlertDialog edit = unitDialog(0);
        assertEquals(IMEI, ((EditText) edit.findViewById(R.id.imei)).getText().toString());
        save(edit, "Dacha", PHONE, "secret12");
        assertEquals("", marks(edit));
        assertFalse(edit.isShowing());
        assertEquals("secret12", dao.getUnit(id).getPassword());
        assertEquals(IMEI, dao.getDeviceImei(id));
        assertEquals(edit, dialog());
    }

    @Test
    public void validateFormMarksTheFirstFailingRuleAndKeepsTheDialogOpen() {
        addUnit("Dacha", PHONE, "secret12", IMEI, "admin", "password1");
        AlertDialog d = unitDialog(-1);
        save(d);
        assertEquals(mark(R.id.unit_name, R.string.empty_field), marks(d));
        save(d, "It's");
        assertEquals(mark(R.id.unit_name, R.string.wrong_name), marks(d));
        save(d, "Dacha");
        assertEquals(mark(R.id.unit_name, R.string.unit_name_exists), marks(d));
        save(d, "Garage", "12-34");
        assertEquals(mark(R.id.phone, R.string.wrong_phone), marks(d));
        save(d, "Garage", PHONE);
        assertEquals(mark(R.id.phone, R.string.unit_phone_exists), marks(d));
        save(d, "Garage", "", "", "12345");
        assertEquals(mark(R.id.imei, R.string.wrong_imei), marks(d));
        save(d, "Garage", "", "", IMEI);
        assertEquals(mark(R.id.imei, R.string.unit_imei_exists), marks(d));
        save(d, "Garage", "", "secret12", "");
        assertEquals(mark(R.id.phone, R.string.empty_field), marks(d));
        save(d, "Garage", "", "", "");
        assertEquals(mark(R.id.phone, R.string.empty_phone_and_imei)
                + mark(R.id.imei, R.string.empty_imei_and_phone), marks(d));
        save(d, "Garage", "", "", "490154203237518", "", "");
        assertEquals(mark(R.id.user_name, R.string.empty_field), marks(d));
        save(d, "Garage", "", "", "490154203237518", "admin", "");
        assertEquals(mark(R.id.user_password, R.string.empty_field), marks(d));
        save(d, "Garage", "", "", "490154203237518", "admin", "1234567");
        assertEquals(mark(R.id.user_password, R.string.user_password_min_length), marks(d));
        save(d, "Garage", "+79007654321", "", "", "admin", "");
        assertEquals(mark(R.id.imei, R.string.empty_field), marks(d));
        assertTrue(d.isShowing());
        assertEquals(1, list.getAdapter().getCount());

        save(d, "Garage", "", "", "490154203237518", "admin", "12345678");
        assertEquals("", marks(d));
        assertFalse(d.isShowing());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void removeUnitAfterConfirmationTakesItsRowsAlong() {
        long id = addUnit("Dacha", PHONE, "secret12");
        dao.insertEvent(id, new PowerFaultEvent());
        pick(0, R.id.remove_unit);
        assertEquals(activity.getString(R.string.ask_remove_unit),
                shadowOf(dialog()).getMessage().toString());
        press(YES);
        assertNull(dao.getUnit(id));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dao.getPartitions(id).length);
        assertEquals(0, dao.getOutputs(id).length);
        assertEquals(0, dao.getInputs(id).length);
        assertEquals(0, dao.getProfiles(id).length);
        assertEquals(0, dao.getUnitEvents(id).getCount());
    }

    @Test
    public void callUnitDialsItsPhoneAndIsHiddenWithoutOne() {
        addUnit("Dacha", PHONE, "secret12");
        pick(0, R.id.call_unit);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + PHONE, dial.getDataString());

        addUnit("Garage", "", "", IMEI, "admin", "password1");
        assertNull(entry(longPress(list, 1), R.id.call_unit));
    }

    @Test
    public void requestDeviceInfoBySmsGoesToTheUnitPhone() {
        addUnit("Dacha", PHONE, "secret12");
        AlertDialog menu = longPress(list, 0);
        assertNull(entry(menu, R.id.request_unit_state));
        assertNull(entry(menu, R.id.profiles));
        assertNull(entry(menu, R.id.event_log));
        pick(0, R.id.request_unit_device_info);
        assertEquals(activity.getString(R.string.ask_request_unit_device_info),
                shadowOf(dialog()).getMessage().toString());
        press(YES);
        AlertDialog chooser = dialog();
        assertEquals(1, chooser.getListView().getCount());
        assertEquals("SMS", chooser.getListView().getAdapter().getItem(0).toString());
        press(YES);
        assertEquals(PHONE, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void requestStateOffersEveryChannelRemembersTheChoiceAndReachesCommandSender() throws Exception {
        pref("pref_server_url", "http://127.0.0.1:1/");
        long id = addUnit("Dacha", PHONE, "secret12", IMEI, "admin", "password1", "ccu.example");
        setType(id, DeviceType.CCU825_H);
        pick(0, R.id.request_unit_state);
        press(YES);
        AlertDialog chooser = dialog();
        ListAdapter types = chooser.getListView().getAdapter();
        assertEquals("SMS|HTTP|http://ccu.example", types.getItem(0) + "|" + types.getItem(1) + "|" + types.getItem(2));
        shadowOf(chooser).clickOnItem(1);
        press(YES);
        Intent error = awaitStarted();
        assertEquals(HttpErrorResponseActivity.class.getName(), error.getComponent().getClassName());

        pick(0, R.id.request_unit_state);
        press(YES);
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void alarmEntriesShowOnlyWithActiveAlarmsAndResetDeactivatesThem() {
        long id = addUnit("Dacha", PHONE, "secret12");
        setType(id, DeviceType.CCU825_H);
        AlertDialog menu = longPress(list, 0);
        assertNull(entry(menu, R.id.show_alarms));
        assertNull(entry(menu, R.id.reset_alarms));

        dao.insertEvent(id, new PowerFaultEvent());
        pick(0, R.id.show_alarms);
        Intent alarms = nextStarted();
        assertEquals(AlarmsActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals(id, alarms.getLongExtra("_id", -1));
        assertEquals(AlarmType.ALL, alarms.getSerializableExtra("alarm_type"));

        pick(0, R.id.reset_alarms);
        press(YES);
        assertFalse(dao.hasActiveUnitEvents(id));
        assertEquals(activity.getString(R.string.alarms_cleared), ShadowToast.getTextOfLatestToast());
        assertNull(entry(longPress(list, 0), R.id.show_alarms));
    }

    @Test
    public void profilesEventLogSettingsAndAboutOpenTheirScreens() {
        long id = addUnit("Boiler", PHONE, "secret12");
        setType(id, DeviceType.CCU422_ARISTON);
        assertEquals(activity.getString(R.string.ariston_profiles), entry(longPress(list, 0), R.id.profiles).getTitle().toString());
        pick(0, R.id.profiles);
        assertEquals(3, nextStarted().getIntExtra("current_page", -1));
        pick(0, R.id.event_log);
        Intent log = nextStarted();
        assertEquals(UnitFragmentActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(id, log.getLongExtra("_id", -1));
        assertEquals(4, log.getIntExtra("current_page", -1));

        clickMenu(activity, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickMenu(activity, R.id.about);
        AlertDialog about = dialog();
        assertEquals("uGuard", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
