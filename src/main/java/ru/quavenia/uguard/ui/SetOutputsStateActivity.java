/*
 * Shows a unit's relays and outputs as rows, each with a pending command of NOP, ON or OFF, for
 * the unit whose row id comes in the intent extras. onCreate opens the UnitDao, hands the send and
 * cancel buttons to listener objects built with this activity, titles the action bar from the
 * unit, and builds the list, restoring any commands saved under "commands". getCommands gathers
 * the row commands into a seven-slot array indexed by output number minus one. getStates maps
 * those commands to Boolean values, with null meaning no change, and isAllNull checks whether any
 * change was chosen. The SmsSender is registered only between onResume and onPause.
 */
package ru.quavenia.uguard.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Output;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.adapter.OutputItem;
import ru.quavenia.uguard.ui.adapter.SectionItem;
import ru.quavenia.uguard.util.BundleUtils;

public class SetOutputsStateActivity extends ActionBarActivity {
    /**
     * Opened in onCreate and closed in onDestroy; setupActionBar, createAdapter and filterItems
     * all query it while the activity exists.
     */
    UnitDao store;
    SmsSender smsSender;
    long objectId;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_state);

        listView = (ListView) findViewById(android.R.id.list);

        store = new UnitDao(this);
        // The store must be open before setupActionBar and initList run below, since both read the
        // unit from it.
        store.open();

        smsSender = new SmsSender(this, store);

        // objectId has to be set before setupActionBar and initList, which look up the unit and
        // its outputs by this id.
        objectId = BundleUtils.getRowId(getIntent().getExtras());

        final Button buttonSave = (Button) findViewById(R.id.send);
        buttonSave.setOnClickListener(new OutputsSaveClickListener(this));

        final Button buttonCancel = (Button) findViewById(R.id.cancel);
        buttonCancel.setOnClickListener(new OutputsCancelListener(this));

        setupActionBar();

        initList(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the sender is only registered while the screen is
        // in the foreground.
        smsSender.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        smsSender.unregister();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initList reads this array back under the same key when the activity is recreated.
        outState.putIntArray("commands", getCommands());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (store != null) {
            store.close();
        }
    }

    private void setupActionBar() {
        String objectName = store.getUnit(objectId).getName();
        String screenName = getString(R.string.set_outputs_state);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(objectName);
        actionBar.setSubtitle(screenName);
    }

    private void initList(Bundle savedInstanceState) {
        int[] commands = null;
        // On a first launch there is no saved bundle, so commands stays null and every row starts
        // as NOP.
        if (savedInstanceState != null && savedInstanceState.containsKey("commands")) {
            commands = savedInstanceState.getIntArray("commands");
        }
        final ItemAdapter adapter = createAdapter(commands);
        listView.setAdapter(adapter);
    }

    private ItemAdapter createAdapter(int[] commands) {
        final ItemAdapter adapter = new ItemAdapter(this);
        final Output[] outputs = store.getOutputs(objectId);

        // The relay section is added before the output section, so relay rows come first; a
        // section gets no header at all when it has no visible items.
        addCommandItems(adapter, outputs, commands, true);
        addCommandItems(adapter, outputs, commands, false);

        return adapter;
    }

    private void addCommandItems(ItemAdapter adapter, Output[] outputs, int[] commands, boolean isRelay) {
        final Output[] sectionOutputs = filterItems(outputs, isRelay);
        if (sectionOutputs.length > 0) {
            final int itemTitle = isRelay ? R.string.section_relay : R.string.section_output;
            adapter.addItem(new SectionItem(this, getString(itemTitle)));

            for (Output item : sectionOutputs) {
                // A saved command is found by output number minus one, matching how getCommands
                // wrote it; for example, output number 3 reads commands[2].
                final int command = commands != null ? commands[item.getNumber() - 1] : OutputsState.NOP.ordinal();
                adapter.addItem(new OutputItem(this, item, command));
            }
        }
    }

    /**
     * Walks a fixed window of the outputs array: relays start at index 0 and span getRelayCount
     * entries, while outputs start at index 2 and span getOutputCount entries. For example, with 2
     * relays and 5 outputs, the relays are items 0–1 and the outputs are items 2–6, so items must
     * hold at least startIndex plus count entries.
     */
    private Output[] filterItems(Output[] items, boolean isRelay) {
        final ArrayList<Output> filtered = new ArrayList<Output>();

        DeviceType deviceType = store.getUnit(objectId).getDeviceType();
        int outputsCount = isRelay ? deviceType.getRelayCount() : deviceType.getOutputCount();
        int startIndex = isRelay ? 0 : 2;

        for (int i = 0; i < outputsCount; i++) {
            final Output item = items[startIndex + i];
            // An item gets a row only if its relay flag matches the section and it is not hidden.
            boolean isTypeAllowed = isRelay ? item.isRelay() : !item.isRelay();
            boolean isHidden = item.isHidden();
            if (isTypeAllowed && !isHidden) {
                filtered.add(item);
            }
        }

        return filtered.toArray(new Output[filtered.size()]);
    }

    private int[] getCommands() {
        // Any output without a row, whether hidden or in neither section, keeps NOP in its slot;
        // only shown rows overwrite their own slot.
        final int[] commands = new int[7];
        Arrays.fill(commands, OutputsState.NOP.ordinal());

        final ListAdapter adapter = listView.getAdapter();
        final int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            final Object item = adapter.getItem(i);
            // Section header rows are in the same adapter, so only OutputItem rows contribute a
            // command.
            if (item instanceof OutputItem) {
                final OutputItem outputItem = (OutputItem) item;
                commands[outputItem.getOutput().getNumber() - 1] = outputItem.getCommand();
            }
        }

        return commands;
    }

    final Boolean[] getStates() {
        final int[] commands = getCommands();
        // This check only runs when Java assertions are enabled; otherwise a wrong length passes
        // silently.
        assert commands.length == 7;

        Boolean[] states = new Boolean[commands.length];
        for (int i = 0; i < commands.length; i++) {
            states[i] = commandToState(commands[i]);
        }

        return states;
    }

    /**
     * Compares against OutputsState ordinals: NOP becomes null, ON becomes true and OFF becomes
     * false, and any other value throws IllegalStateException.
     */
    private Boolean commandToState(int command) {
        Boolean state;

        if (command == OutputsState.NOP.ordinal()) {
            state = null;
        } else if (command == OutputsState.ON.ordinal()) {
            state = true;
        } else if (command == OutputsState.OFF.ordinal()) {
            state = false;
        } else {
            throw new IllegalStateException();
        }

        return state;
    }

    /**
     * Returns true for an empty array as well as for one holding only nulls, meaning no output was
     * given a command.
     */
    boolean isAllNull(Boolean[] states) {
        for (Boolean state : states) {
            if (state != null) {
                return false;
            }
        }
        return true;
    }
}
