/*
 * Shows the alarm events of one unit, optionally narrowed to one alarm type and input, and lets
 * the user reset them. onCreate reads unit id, alarm type and input number from the launching
 * intent, opens the UnitDao and sets the title. onResume registers the incoming-data and purge
 * receivers and rebuilds the event list; onPause unregisters them, so both refresh only while the
 * screen is in the foreground. The DAO stays open from onCreate to onDestroy and is shared with
 * hosted fragments through UnitHost.
 */
package ru.quavenia.uguard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.IncomingDataActivityReceiver;
import ru.quavenia.uguard.comm.IncomingDataListener;
import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.log.PurgeCompletedListener;
import ru.quavenia.uguard.log.PurgeLogCompletedReceiver;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.util.BundleUtils;
import ru.quavenia.uguard.util.Dialogs;

public class AlarmsActivity extends ActionBarActivity implements IncomingDataListener, PurgeCompletedListener, UnitHost {

    /**
     * Opened in onCreate and closed in onDestroy; every query on this screen, and what UnitHost
     * hands out, goes through it.
     */
    private UnitDao database;

    private long unitId;
    private IncomingDataActivityReceiver incomingReceiver;
    private PurgeLogCompletedReceiver purgeReceiver;
    private AlarmType alarmType;
    /**
     * Boxed so that an intent without "alarm_input_number" leaves it null rather than 0.
     */
    private Integer inputNumber;
    /**
     * Kept from onCreateOptionsMenu so refreshOptionsMenu can prepare it by hand; null until the
     * menu has been created.
     */
    private Menu menu;

    /**
     * Returns null when the bundle has no "alarm_type"; the stored value is cast back, so it must
     * have been put as an AlarmType.
     */
    public static AlarmType readAlarmType(Bundle extras) {

        return extras.containsKey("alarm_type") ? (AlarmType) extras.get("alarm_type") : null;

    }

    /**
     * getInt would give 0 for a missing key, so the key check is what lets callers tell no input
     * apart from input 0.
     */
    public static Integer readInputNumber(Bundle extras) {

        return extras.containsKey("alarm_input_number") ? extras.getInt("alarm_input_number") : null;

    }

    @Override
    public long getUnitId() {
        return unitId;
    }

    @Override
    public UnitDao getUnitStore() {
        return database;
    }

    @Override
    public SmsSender getSmsHandler() {
        // Returns null: this screen supplies no SMS sender to its fragments.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarms);

        database = new UnitDao(this);
        database.open();

        Bundle extras = getIntent().getExtras();

        unitId = BundleUtils.getRowId(extras);

        alarmType = readAlarmType(extras);
        inputNumber = readInputNumber(extras);

        updateTitle();

        // Receivers are created once here but registered only between onResume and onPause.
        createReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceivers();

        // Rebuilding on every resume picks up changes made while the screen was hidden, since no
        // broadcasts are received then.
        showAlarmList();

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceivers();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an onCreate that stopped before the DAO was assigned.
        if (database != null) database.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alarms_options_menu, menu);
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Checks active events for the whole unit, not only the chosen alarm type; since this runs
        // each time the menu is prepared, refreshOptionsMenu can hide Reset after a reset.
        boolean hasActiveEvents = database.hasActiveUnitEvents(unitId);

        menu.findItem(R.id.reset_alarms).setVisible(hasActiveEvents);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.reset_alarms:
                confirmResetAlarms();
                break;
            case R.id.settings:
                openSettings();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onUnitDataChanged(long unitId, int packetType) {

        // Сбор данных касается нашего устройства
        if (unitId == this.unitId) {
            showAlarmList();
        }

    }

    @Override
    public void onPurgeCompleted() {

        // A purge may have removed listed events, so the list is rebuilt.
        showAlarmList();

    }

    /**
     * Создает broadcast-обработчики событий, которые интересуют текущее окно.
     */
    private void createReceivers() {

        incomingReceiver = new IncomingDataActivityReceiver(this, this);

        purgeReceiver = new PurgeLogCompletedReceiver(this, this);

    }

    /**
     * Устанавливает обработчики событий, которые интересуют текущее окно.
     */
    private void registerReceivers() {

        incomingReceiver.register();

        // Начинаем отслеживать удаление данных из журнала
        purgeReceiver.register();

    }

    /**
     * Прекращает отслеживание событий, которые не нужны, когда окно не отображается.
     */
    private void unregisterReceivers() {

        // Перестаем обновлять данные об устройстве
        incomingReceiver.unregister();

        // Прекращаем отслеживние удаления данных из журнала
        purgeReceiver.unregister();

    }

    /**
     * Меняет заголовок окна, чтобы в нем присутствовало название контролируемого устройства.
     */
    private void updateTitle() {

        ActionBar actionBar = getSupportActionBar();
        String unitName = database.getUnitName(unitId);
        actionBar.setTitle(unitName);

        // Вторая часть
        String subtitle;
        // Example: for BATTERY the subtitle is the battery string, " - ", then the alarms string;
        // with no type or ALL it is the all-alarms string alone.
        String suffix = buildTitleSuffix();
        if (TextUtils.isEmpty(suffix)) {
            subtitle = getString(R.string.all_alarms);
        } else {
            subtitle = String.format("%s - %s", suffix, getString(R.string.alarms));
        }

        actionBar.setSubtitle(subtitle);

    }

    /**
     * Формирует суффикс для заголовка, содержащий тип тревоги и, если нужно, название входа,
     * к которому она относится.
     */
    private String buildTitleSuffix() {

        String suffix;
        // A missing type and ALL both give an empty suffix, which updateTitle turns into the
        // all-alarms subtitle.
        if (alarmType == null) {
            suffix = "";
        } else if (alarmType == AlarmType.ALL) {
            suffix = "";
        } else if (alarmType == AlarmType.INPUT && inputNumber != null) {
            suffix = database.getInput(unitId, inputNumber).getName();
        } else if (alarmType == AlarmType.POWER_SUPPLY) {
            suffix = getString(R.string.power_supply);
        } else if (alarmType == AlarmType.BATTERY) {
            suffix = getString(R.string.battery);
        } else if (alarmType == AlarmType.CASE) {
            suffix = getString(R.string.device_case);
        } else if (alarmType == AlarmType.TEMP) {
            suffix = getString(R.string.temp);
        } else if (alarmType == AlarmType.BALANCE) {
            suffix = getString(R.string.balance);
        } else {
            // Any type not listed above stops with an exception naming it.
            throw new IllegalStateException(alarmType.toString());
        }
        return suffix;

    }

    /**
     * Called on resume, on new data for this unit and after a purge; each call builds a new
     * EventLogFragment.
     */
    final void showAlarmList() {

        EventLogFragment alarms = new EventLogFragment();
        // The fragment gets the same extras as the activity, so it sees the same unit id, alarm
        // type and input number.
        alarms.setArguments(getIntent().getExtras());
        // replace swaps out the fragment already in the alarms container, so repeated calls leave
        // one list, not a stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.alarms, alarms)
                .commit();

    }

    /**
     * Заставляет Андроид вызвать обработчик и перестроить меню.
     */
    final void refreshOptionsMenu() {

        // Where the platform cannot rebuild the menu, the saved one is prepared once it exists.
        if (!android.support.v4.app.ActivityCompat.invalidateOptionsMenu(this) && menu != null) {
            onPrepareOptionsMenu(menu);
        }

    }

    private void confirmResetAlarms() {

        Dialogs.showConfirmDialog(this, "", getString(R.string.ask_reset_alarms), new ClearAlarmsListener(this));

    }

    /**
     * Runs after the user confirms. Each alarm type has its own deactivation query; ALL, like a
     * missing type, deactivates every event of the unit.
     */
    final void resetAlarms() {

        // A null type is treated as ALL, as in buildTitleSuffix.
        switch (alarmType == null ? AlarmType.ALL : alarmType) {
            case ALL:
                database.deactivateUnitEvents(unitId);
                break;
            case INPUT:
                // For INPUT the intent must have carried an input number, since it is unboxed for
                // this call.
                database.deactivateInputEvents(unitId, inputNumber);
                break;
            case POWER_SUPPLY:
                database.deactivatePowerFaultEvents(unitId);
                break;
            case BATTERY:
                database.deactivateBatteryLowEvents(unitId);
                break;
            case CASE:
                database.deactivateCaseOpenEvents(unitId);
                break;
            case TEMP:
                database.deactivateTempEvents(unitId);
                break;
            case BALANCE:
                database.deactivateBalanceLowEvents(unitId);
                break;
            default:
                throw new IllegalStateException(alarmType.toString());
        }

    }

    private void openSettings() {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

    }


}
