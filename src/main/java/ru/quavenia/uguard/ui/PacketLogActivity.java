/*
 * Lists the packet log of one unit for a single log type and, for inputs and outputs, a single
 * number. onCreate reads unit id, type and number from the launching intent, opens the UnitDao and
 * sets the title. onResume registers receivers for new unit data and finished purges and reloads
 * the list; onPause unregisters them. Each reload queries the unit's packet log and hands the
 * cursor, the type, the number and a device-type flag to PacketLogAdapter.
 */
package ru.quavenia.uguard.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.IncomingDataActivityReceiver;
import ru.quavenia.uguard.comm.IncomingDataListener;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.log.PurgeCompletedListener;
import ru.quavenia.uguard.log.PurgeLogCompletedReceiver;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.ui.adapter.PacketLogAdapter;
import ru.quavenia.uguard.util.BundleUtils;

public class PacketLogActivity extends ActionBarActivity implements IncomingDataListener, PurgeCompletedListener {

    private long unitId;
    private ListView listView;
    private UnitDao database;
    private IncomingDataActivityReceiver incomingReceiver;
    private PurgeLogCompletedReceiver purgeReceiver;
    private PacketLogType logType;
    /**
     * Holds the "number" extra for both INPUT and OUTPUT log types, so it is an output number for
     * OUTPUT.
     */
    private Integer inputNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.packet_log);

        listView = (ListView) findViewById(android.R.id.list);
        // The empty view shows whenever the adapter has no rows.
        listView.setEmptyView(findViewById(android.R.id.empty));

        database = new UnitDao(this);
        database.open();

        Bundle extras = getIntent().getExtras();

        unitId = BundleUtils.getRowId(extras);

        logType = readLogType(extras);
        inputNumber = readInputNumber(extras);

        updateTitle();

        createReceivers();

    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceivers();

        // Reloading on each resume catches rows added or purged while the receivers were
        // unregistered.
        reloadList();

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
        inflater.inflate(R.menu.packet_log_options_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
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
        if (unitId == this.unitId) reloadList();

    }

    @Override
    public void onPurgeCompleted() {

        reloadList();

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

    private void openSettings() {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

    }

    private PacketLogType readLogType(Bundle extras) {

        // Null when the extra is absent; buildSubtitle then throws, so the intent must carry
        // "packet_log_type".
        return extras.containsKey("packet_log_type") ? (PacketLogType) extras.get("packet_log_type") : null;

    }

    private Integer readInputNumber(Bundle extras) {

        // The key check keeps a missing "number" null instead of getInt's 0.
        return extras.containsKey("number") ? extras.getInt("number") : null;

    }

    private void updateTitle() {

        String unitName = database.getUnitName(unitId);
        String subtitle = buildSubtitle();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(unitName);
        actionBar.setSubtitle(subtitle);

    }

    private String buildSubtitle() {

        // A log type is required; without one the title cannot be built and onCreate fails.
        if (logType == null) throw new IllegalStateException();
        String subtitle = null;
        // INPUT or OUTPUT without a number matches no branch and reaches the final exception.
        if (logType == PacketLogType.INPUT && inputNumber != null) {
            subtitle = database.getInput(unitId, inputNumber).getName();
        } else if (logType == PacketLogType.OUTPUT && inputNumber != null) {
            subtitle = database.getOutput(unitId, inputNumber).getName();
        } else if (logType == PacketLogType.POWER_SUPPLY) {
            subtitle = getString(R.string.power_supply);
        } else if (logType == PacketLogType.BATTERY) {
            subtitle = getString(R.string.battery);
        } else if (logType == PacketLogType.TEMP) {
            subtitle = getString(R.string.temp);
        } else if (logType == PacketLogType.BALANCE) {
            subtitle = getString(R.string.balance);
        } else {
            throw new IllegalStateException();
        }
        return subtitle;

    }

    private void reloadList() {

        // The cursor covers the unit's packet log; the log type and number go to the adapter
        // separately.
        Cursor cursor = database.getPacketLogs(unitId);
        // startManagingCursor ties the cursor to the activity lifecycle, so the activity
        // deactivates and requeries it.
        startManagingCursor(cursor);

        // The unit is read on every reload to set the adapter's device-type flag.
        boolean ariston = database.getUnit(unitId).getDeviceType() == DeviceType.CCU422_ARISTON;
        PacketLogAdapter adapter = new PacketLogAdapter(this, cursor, database, unitId, logType, inputNumber, ariston);
        listView.setAdapter(adapter);

    }
}
