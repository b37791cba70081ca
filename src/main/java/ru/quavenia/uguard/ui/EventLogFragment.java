/*
 * Lists a device's logged events from a database cursor, either all of them or only those matching
 * an alarm type taken from the fragment arguments. The arguments are read in onActivityCreated
 * before loadList runs, so queryCursor sees the chosen filter. The cursor is handed to the
 * activity to manage and wrapped in an EventLogAdapter. A long-press context menu copies both text
 * lines of a row to the clipboard.
 */
package ru.quavenia.uguard.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.ui.adapter.EventLogAdapter;

public class EventLogFragment extends BaseDeviceFragment {
    /**
     * Both filter fields stay null when the fragment has no arguments, which selects the full
     * event log.
     */
    private AlarmType alarmType;
    private Integer inputNumber;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of event_log are not applied
        // against the container.
        return inflater.inflate(R.layout.event_log, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            // The argument keys are read through AlarmsActivity's helpers, so the fragment and
            // that activity share one encoding of type and input number.
            alarmType = AlarmsActivity.readAlarmType(fragmentArguments);
            inputNumber = AlarmsActivity.readInputNumber(fragmentArguments);
        }

        // The context menu is registered before the list is filled; the filter fields must already
        // be set at this point, since loadList reads them.
        registerForContextMenu(getListView());
        loadList();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.event_log_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final boolean result;
        final int groupId = item.getGroupId();

        if (groupId != R.id.group_event_log) {
            result = super.onContextItemSelected(item);
        } else {
            final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            final TextView text1 = (TextView) menuInfo.targetView.findViewById(android.R.id.text1);
            final TextView text2 = (TextView) menuInfo.targetView.findViewById(android.R.id.text2);
            // Unlike the device info copy, label and value here go on two lines joined by a
            // newline.
            clipboard.setText(String.format("%s\n%s", text1.getText(), text2.getText()));

            result = true;
        }

        return result;
    }

    private void loadList() {
        final Cursor cursor = queryCursor();
        // startManagingCursor lets the activity deactivate, requery and close the cursor with its
        // own lifecycle, so this fragment never closes it.
        getActivity().startManagingCursor(cursor);

        // The adapter's last argument is true only for CCU422_ARISTON units.
        final boolean ariston = (deviceType == DeviceType.CCU422_ARISTON);
        final EventLogAdapter adapter = new EventLogAdapter(context, cursor, storage, deviceId, ariston);
        setListAdapter(adapter);
    }

    /**
     * Picks one storage query per alarm type; the type checks run in this order, and the first
     * match wins.
     */
    private Cursor queryCursor() {
        Cursor cursor;

        // No alarm type gives every logged event of the device, while ALL gives only the active
        // ones.
        if (alarmType == null) {
            cursor = storage.getUnitEvents(deviceId);
        } else if (alarmType == AlarmType.ALL) {
            cursor = storage.getActiveUnitEvents(deviceId);
        } else if ((alarmType == AlarmType.INPUT) && (inputNumber != null)) {
            cursor = storage.getInputEvents(deviceId, inputNumber);
        } else if (alarmType == AlarmType.POWER_SUPPLY) {
            cursor = storage.getPowerFaultEvents(deviceId);
        } else if (alarmType == AlarmType.BATTERY) {
            cursor = storage.getBatteryLowEvents(deviceId);
        } else if (alarmType == AlarmType.CASE) {
            cursor = storage.getCaseOpenEvents(deviceId);
        } else if (alarmType == AlarmType.TEMP) {
            cursor = storage.getTempEvents(deviceId);
        } else if (alarmType == AlarmType.BALANCE) {
            cursor = storage.getBalanceLowEvents(deviceId);
        } else {
            // Any other type, or INPUT without a number, fails here with the type's name as the
            // message.
            throw new IllegalStateException(alarmType.toString());
        }

        return cursor;
    }
}
