/*
 * Lists a device's inputs, loaded from storage and cut to the input count of the device type,
 * leaving out hidden ones. A long press opens a context menu to edit an input, show or reset its
 * alarms, or open its packet log. Editing builds a dialog whose Save button EditDialogShowListener
 * and EditSaveClickListener take over; they call back validateInput, saveInput, loadInputs and
 * refreshInputs in that order. ResetAlarmsListener runs after the reset confirmation and calls
 * refreshInputs too.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Input;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.ui.adapter.InputItem;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.util.Dialogs;

public class InputsFragment extends BaseDeviceFragment {

    /**
     * Every input of the device, hidden ones included. visibleInputs filters this array, and
     * validateInput checks names against all of it.
     */
    Input[] inputs;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        return inflater.inflate(R.layout.input_list, null);
    }


    @Override public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Long-pressing a list row now opens the context menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        // Loaded before refreshInputs, which builds the list from this array.
        inputs = loadInputs(deviceId);
        refreshInputs();
    }


    @Override public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.input_context_menu, menu);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The adapter holds only visible inputs, so info.position indexes the visible list, not
        // the inputs array.
        InputItem item = (InputItem)getListAdapter().getItem(info.position);
        int number = item.getInput().getNumber();

        // Alarm items are shown only when the unit has a device type and this input has stored
        // alarms.
        boolean enabled = storage.getUnit(deviceId).getDeviceType() != null
            && storage.hasActiveInputEvents(deviceId, number);

        menu.findItem(R.id.show_alarms).setVisible(enabled);
        menu.findItem(R.id.reset_alarms).setVisible(enabled);

        // Editing is offered for every device type except CCU422_ARISTON.
        enabled = deviceType != DeviceType.CCU422_ARISTON;
        menu.findItem(R.id.edit_input).setVisible(enabled);
    }


    @Override public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are dispatched to every fragment of the activity, so items
        // outside group_input are passed on untouched.
        if (item.getGroupId() != R.id.group_input) return super.onContextItemSelected(item);

        AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        InputItem inputItem = (InputItem)getListAdapter().getItem(menuInfo.position);
        Input input = inputItem.getInput();

        switch (item.getItemId()) {

            case R.id.edit_input:
                showEditDialog(input);
                return true;

            case R.id.show_alarms:
                Intent intent = new Intent(context, AlarmsActivity.class);
                // The alarms screen gets the device id, the INPUT alarm type and this input's
                // number, so it can show only this input's alarms.
                intent.putExtra("_id", deviceId);
                intent.putExtra("alarm_type", AlarmType.INPUT);
                intent.putExtra("alarm_input_number", input.getNumber());
                startActivity(intent);
                return true;

            case R.id.reset_alarms:
                confirmResetAlarms(input);
                return true;

            case R.id.show_log:
                openPacketLog(input);
                return true;
        }

        return super.onContextItemSelected(item);
    }


    /**
     * Keeps only the first getInputCount entries of what storage returns, e.g. a type with 8
     * inputs gets entries 0 to 7 even if storage holds more. Takes the device id as an argument
     * and reads deviceType from the fragment.
     */
    Input[] loadInputs(long deviceId) {
        Input[] loadedInputs = storage.getInputs(deviceId);
        Input[] result = new Input[deviceType.getInputCount()];
        System.arraycopy(loadedInputs, 0, result, 0, result.length);
        return result;
    }


    final void refreshInputs() {
        // With no device type, no new adapter is set and the list keeps whatever it showed before.
        if (deviceType != null) setListAdapter(buildInputAdapter());
    }


    private ItemAdapter buildInputAdapter() {
        ItemAdapter adapter = new ItemAdapter(context);

        for (Input input : visibleInputs()) {
            // Storage is queried once per visible input, so the alarm mark on each row reflects
            // storage at build time.
            boolean hasAlarms = storage.hasActiveInputEvents(deviceId, input.getNumber());
            boolean isAriston = deviceType == DeviceType.CCU422_ARISTON;
            InputItem item = new InputItem(context, storage, input, hasAlarms, isAriston);
            adapter.addItem(item);
        }

        return adapter;
    }


    /**
     * Keeps the order of inputs and drops entries marked hidden.
     */
    private Input[] visibleInputs() {
        ArrayList<Input> result = new ArrayList<Input>();

        for (Input input : inputs) {
            if (input.isHidden()) continue;
            result.add(input);
        }

        return result.toArray(new Input[result.size()]);
    }


    private void showEditDialog(Input input) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_edit, null);

        EditText nameField = (EditText)view.findViewById(R.id.name);
        nameField.setText(input.getName());

        EditText activeStateField = (EditText)view.findViewById(R.id.active_state_description);
        activeStateField.setText(input.getActiveStateDescription());

        EditText passiveStateField = (EditText)view.findViewById(R.id.passive_state_description);
        passiveStateField.setText(input.getPassiveStateDescription());

        final Spinner sensorSpinner = (Spinner)view.findViewById(R.id.sensor);
        IdNamePair[] sensors = buildSensorChoices();
        ArrayAdapter<IdNamePair> adapter = new ArrayAdapter<IdNamePair>(context,
            android.R.layout.simple_spinner_item, sensors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sensorSpinner.setAdapter(adapter);
        // findSensorIndex returns 0, the "none" entry, when the input has no sensor or its sensor
        // is not listed.
        sensorSpinner.setSelection(findSensorIndex(sensors, input));
        // Visibility is set directly because setChecked below fires the listener only when the
        // state changes; a false value leaves the box unchanged.
        sensorSpinner.setVisibility(input.isAnalog() ? View.VISIBLE : View.GONE);

        CheckBox analogBox = (CheckBox)view.findViewById(R.id.analog);
        // The listener is attached before setChecked, so a checked analog input also passes
        // through AnalogCheckListener.
        analogBox.setOnCheckedChangeListener(new AnalogCheckListener(this, sensorSpinner));
        analogBox.setChecked(input.isAnalog());

        dialogBuilder.setView(view);
        dialogBuilder.setTitle(buildDialogTitle(input));
        // AlertDialog creates a Save button only if a positive button is registered; the empty
        // listener is later replaced by EditSaveClickListener when the dialog is shown.
        dialogBuilder.setPositiveButton(R.string.save, new EmptyPositiveListener(this));
        dialogBuilder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new EditDialogShowListener(this, dialog, input, nameField,
            activeStateField, passiveStateField, analogBox, sensorSpinner));
        // Showing the dialog fires the show listener, which takes over the Save button's click
        // handling.
        dialog.show();
    }


    private String buildDialogTitle(Input input) {
        // The localized input label followed by the number, e.g. input 3 gives the label, a space
        // and "3".
        return String.format("%s %d", getString(R.string.input), input.getNumber());
    }


    /**
     * Checks every field without stopping at the first failure, so each invalid field gets its own
     * error mark. Returns true only when all pass. A name clashes when another input, hidden or
     * not, has the same name ignoring case; e.g. renaming input 2 to "Door" fails if input 5 is
     * "DOOR". Keeping input 2's own name passes because the same number is skipped.
     */
    boolean validateInput(int number, EditText nameField, EditText activeStateField,
        EditText passiveStateField) {

        boolean ok = true;
        String name = nameField.getText().toString();
        String activeState = activeStateField.getText().toString();
        String passiveState = passiveStateField.getText().toString();

        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.empty_field));
            ok = false;
        }

        for (Input input : inputs) {
            if (name.equalsIgnoreCase(input.getName()) && input.getNumber() != number) {
                nameField.setError(getString(R.string.input_name_exists));
                ok = false;
            }
        }

        if (TextUtils.isEmpty(activeState)) {
            activeStateField.setError(getString(R.string.empty_field));
            ok = false;
        }

        if (TextUtils.isEmpty(passiveState)) {
            passiveStateField.setError(getString(R.string.empty_field));
            ok = false;
        }

        return ok;
    }


    /**
     * Writes storage only; callers must reload inputs and call refreshInputs to show the change.
     */
    final void saveInput(int number, String name, String activeState, String passiveState,
        boolean analog, Long sensorId) {

        storage.updateInput(deviceId, number, name, activeState, passiveState, analog, sensorId);
    }


    private IdNamePair[] buildSensorChoices() {
        ArrayList<IdNamePair> sensors = new ArrayList<IdNamePair>();
        // The first choice has a null id and stands for "no sensor", so index 0 always means none.
        sensors.add(new IdNamePair(null, getString(R.string.sensor_none)));

        Cursor cur = null;
        try {
            cur = storage.querySensors();

            // A null cursor leaves only the "none" choice.
            if (cur != null) {
                while (cur.moveToNext()) {
                    long sensorId = cur.getLong(cur.getColumnIndexOrThrow("_id"));
                    String name = cur.getString(cur.getColumnIndexOrThrow("name"));
                    sensors.add(new IdNamePair(sensorId, name));
                }
            }

            // The array is built before the finally block closes the cursor, so no row is read
            // after closing.
            return sensors.toArray(new IdNamePair[sensors.size()]);
        } finally {
            if (cur != null) cur.close();
        }
    }


    /**
     * Matches the input's sensor id against the choices' keys and returns its index. Returns 0 for
     * a null id or an id absent from the list, e.g. a sensor that no longer exists.
     */
    private int findSensorIndex(IdNamePair[] sensors, Input input) {
        Long sensorId = input.getSensorId();
        if (sensorId == null) return 0;

        for (int i = 0; i < sensors.length; i++) {
            Long id = sensors[i].getKey();
            // Boxed Long values are compared with equals, since == would compare object identity.
            if (id != null && id.equals(sensorId)) {
                return i;
            }
        }

        return 0;
    }


    private void confirmResetAlarms(Input input) {
        // The dialog is titled with the input's name, and ResetAlarmsListener runs only when the
        // user confirms.
        Dialogs.showConfirmDialog(context, input.getName(), getString(R.string.ask_reset_alarms),
            new ResetAlarmsListener(this, input));
    }


    private void openPacketLog(Input input) {
        Intent intent = new Intent(context, PacketLogActivity.class);
        intent.putExtra("_id", deviceId);
        // The packet log screen gets the device id, the INPUT log type and the input number, which
        // selects this input's packets.
        intent.putExtra("packet_log_type", PacketLogType.INPUT);
        intent.putExtra("number", input.getNumber());
        startActivity(intent);
    }

}
