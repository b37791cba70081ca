/*
 * Lists a device's relays and outputs and lets the user switch, rename or inspect them.
 * onActivityCreated loads outputs from storage, trimmed to the device type's counts, and
 * buildAdapter splits them into relay and output sections; Ariston units show a single reset line
 * instead. Taps lead through OutputItemClickListener to the send or reset dialogs, both ending in
 * setOutputState. The context menu opens the packet log or an edit dialog whose save path
 * validates, stores labels, reloads outputs and rebuilds the adapter. The outputs array is shared
 * with those listeners and is replaced on each reload.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Output;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.adapter.OutputListItem;
import ru.quavenia.uguard.ui.adapter.SectionItem;
import ru.quavenia.uguard.util.Dialogs;

public class OutputListFragment extends BaseDeviceFragment {

    /**
     * Device outputs as trimmed by loadOutputs; read by filterOutputs, validateInput and
     * getAristonOutput.
     */
    Output[] outputs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.output_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        lv.setOnItemClickListener(new OutputItemClickListener(this));
        // loadOutputs also needs deviceType, which super.onActivityCreated sets along with
        // storage.
        outputs = loadOutputs(deviceId); // must have storage set
        rebuildAdapter();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // no context menu for Ariston's Reboot "output"
        if (deviceType != DeviceType.CCU422_ARISTON) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.output_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // Menu items outside the output group are left to the superclass.
        if (item.getGroupId() != R.id.group_output)
            result = super.onContextItemSelected(item);
        else {
            // get current item
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // info.position indexes the adapter from buildAdapter, so the long-pressed row is read
            // as its OutputListItem.
            OutputListItem listItem = (OutputListItem) getListAdapter().getItem(info.position);
            // perform action
            Output output = listItem.getOutput();
            switch (item.getItemId()) {
                case R.id.show_log:
                    showPacketLog(output);
                    break;
                case R.id.edit_output:
                    showEditDialog(output);
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Trims storage's array to relayCount + outputCount entries; for example, 2 relays and 3
     * outputs keep indices 0 to 4. Storage must return at least that many, or System.arraycopy
     * throws IndexOutOfBoundsException.
     */
    Output[] loadOutputs(long deviceId) {
        Output[] outputs = storage.getOutputs(deviceId);
        // keep only as many lines as the device type has
        Output[] realOutputs = new Output[deviceType.getRelayCount() + deviceType.getOutputCount()];
        System.arraycopy(outputs, 0, realOutputs, 0, realOutputs.length);
        return realOutputs;
    }

    /**
     * Output used to reset the Ariston module
     */
    final Output getAristonOutput() {
        // Index 1 is the second slot, so outputs must be loaded and hold at least two entries.
        return outputs[1];
    }

    final void rebuildAdapter() {
        // buildAdapter and filterOutputs dereference deviceType, so no adapter is set while it is
        // null.
        if (deviceType != null)
            setListAdapter(buildAdapter());
    }

    private ItemAdapter buildAdapter() {
        ItemAdapter adapter = new ItemAdapter(context);
        // Relays come first under their own header, then outputs; a header is added only when its
        // group has a visible line.
        if (deviceType != DeviceType.CCU422_ARISTON) {
            Output[] relays = filterOutputs(true);
            if (relays.length > 0) {
                adapter.addItem(new SectionItem(context, getString(R.string.section_relay)));
                for (Output output : relays)
                    adapter.addItem(new OutputListItem(context, output, false));
            }
            Output[] outs = filterOutputs(false);
            if (outs.length > 0) {
                adapter.addItem(new SectionItem(context, getString(R.string.section_output)));
                for (Output output : outs)
                    adapter.addItem(new OutputListItem(context, output, false));
            }
        } else {
            // special case
            adapter.addItem(new OutputListItem(context, getAristonOutput(), true));
        }
        return adapter;
    }

    /**
     * Walks the slice of outputs for one kind: relays from index 0 for relayCount entries, other
     * outputs from index 2 for outputCount entries. With outputCount 3 it reads indices 2, 3 and
     * 4, keeping those whose isRelay matches the kind and that are not hidden.
     */
    private Output[] filterOutputs(boolean filterRelays) {
        ArrayList<Output> result = new ArrayList<Output>();
        int max = filterRelays ? deviceType.getRelayCount() : deviceType.getOutputCount();
        int first = filterRelays ? 0 : 2; // non-relay outputs follow the two relay slots
        for (int i = 0; i < max; i++) {
            Output output = outputs[i + first];
            boolean isRequestedType = filterRelays ? output.isRelay() : !output.isRelay();
            boolean isHidden = output.isHidden();
            // hidden lines are not listed
            if (isRequestedType && !isHidden)
                result.add(output);
        }
        return result.toArray(new Output[result.size()]);
    }

    /**
     * Fills the form with the current labels and sets a no-op positive listener only so the Save
     * button exists. It then installs OutputEditShowListener, which takes that button over after
     * show.
     */
    private void showEditDialog(final Output output) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // inflate layout
        View form = getActivity().getLayoutInflater().inflate(R.layout.dialog_output_edit, null);
        final EditText name = (EditText) form.findViewById(R.id.name);
        name.setText(output.getName());
        final EditText onDsc = (EditText) form.findViewById(R.id.on_state_description);
        onDsc.setText(output.getOnStateDescription());
        final EditText offDsc = (EditText) form.findViewById(R.id.off_state_description);
        offDsc.setText(output.getOffStateDescription());
        builder.setView(form);

        // init metadata labels
        builder.setTitle(getDialogTitle(output));

        // add listeners
        // should not dismiss dialog on positive button, this way is not available, use hack to onShowListener
        builder.setPositiveButton(R.string.save, new OutputEditSaveListener(this));
        // A null listener lets Cancel simply dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        // adjust manually to validate inputs before dismiss
        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new OutputEditShowListener(this, dlg, output, name, onDsc, offDsc));

        dlg.show();
    }

    /**
     * Relays numbered up to 2 keep their number, while other outputs are counted after the two
     * relays, so output number 5 gets the title Output 3. Any other combination throws
     * IllegalArgumentException.
     */
    private String getDialogTitle(Output output) {
        String title;
        int number = output.getNumber();
        if (output.isRelay() && number <= 2)
            title = String.format("%s %d", getString(R.string.relay), number);
        else if (!output.isRelay() && number > 2)
            title = String.format("%s %d", getString(R.string.output), number - 2);
        else
            throw new IllegalArgumentException();
        return title;
    }

    /**
     * Validating everything first, showing errors, and saving only then
     */
    boolean validateInput(int id, EditText name, EditText onDsc, EditText offDsc) {
        // Every check runs even after a failure, so all field errors show at once; a false result
        // keeps the dialog open.
        boolean result = true;
        String nameStr = name.getText().toString();
        String onStr = onDsc.getText().toString();
        String offStr = offDsc.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            name.setError(getString(R.string.empty_field));
            result = false;
        }
        // Names are compared case-insensitively with every loaded output except the one being
        // edited, so an output may keep its own name. For example, renaming output 3 to RELAY
        // fails when output 1 is named Relay.
        for (Output out : outputs) {
            if (nameStr.equalsIgnoreCase(out.getName()) && out.getNumber() != id) {
                name.setError(getString(R.string.output_name_exists));
                result = false;
            }
        }
        if (TextUtils.isEmpty(onStr)) {
            onDsc.setError(getString(R.string.empty_field));
            result = false;
        }
        if (TextUtils.isEmpty(offStr)) {
            offDsc.setError(getString(R.string.empty_field));
            result = false;
        }
        return result;
    }

    void saveOutput(int id, String name, String onState, String offState) {
        // Only writes storage; the caller reloads outputs and rebuilds the adapter to show the new
        // labels.
        storage.setOutputLabels(deviceId, id, name, onState, offState);
    }

    /**
     * Offer user to select output's on or off state and send it
     */
    void showSendOptions(final Output output) {
        // Option 0 is the on description and option 1 the off one; OutputSendChoiceListener relies
        // on this order.
        final String[] options = {output.getOnStateDescription(), output.getOffStateDescription()};
        final Boolean state = output.getState();
        // A null (unknown) state preselects on, as does true; only false preselects off.
        final int checkedItem = state == null || state ? 0 : 1;

        new AlertDialog.Builder(context)
                .setTitle(output.getName())
                .setSingleChoiceItems(options, checkedItem, null)
                .setPositiveButton(R.string.send, new OutputSendChoiceListener(this, output))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Confirming runs ResetOutputListener, which switches getAristonOutput on.
     */
    final void confirmReset() {
        Dialogs.showConfirmDialog(
                context,
                getString(R.string.ariston_reset),
                getString(R.string.ariston_ask_reset),
                new ResetOutputListener(this));
    }

    void setOutputState(Output output, boolean enabled) {
        // The callback is passed to the request type dialog, and the result it later receives
        // decides whether the command goes by SMS or through CommandSender.
        Dialogs.showRequestTypeDialog(context, deviceId, storage, new OutputCommandCallback(this, output, enabled));
    }

    private void showPacketLog(Output output) {
        Intent intent = new Intent(context, PacketLogActivity.class);
        // PacketLogActivity receives the device id under BaseColumns._ID, the OUTPUT log type and
        // the output number.
        intent.putExtra(BaseColumns._ID, deviceId);
        intent.putExtra("packet_log_type", PacketLogType.OUTPUT);
        intent.putExtra("number", output.getNumber());
        startActivity(intent);
    }
}
