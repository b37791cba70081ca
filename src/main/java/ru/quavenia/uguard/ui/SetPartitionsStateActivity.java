/*
 * Shows a unit's partitions as rows, each holding a pending command of NOP, DISARM or ARM, for the
 * unit whose row id comes in the intent extras. Setup and teardown follow the same order as the
 * outputs screen: open the UnitDao, hand the send and cancel buttons to listener objects, title
 * the action bar, and build the list, restoring any commands saved under "commands". An options
 * menu can set every visible row to DISARM or ARM at once. getCommands collects the row commands
 * into a four-slot array indexed by partition number minus one. getStates maps those commands to
 * PartitionState values, with null meaning no change.
 */
package ru.quavenia.uguard.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.adapter.PartitionItem;
import ru.quavenia.uguard.util.BundleUtils;

public class SetPartitionsStateActivity extends ActionBarActivity {

    /**
     * Opened in onCreate before any queries and closed in onDestroy.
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
        store.open();

        smsSender = new SmsSender(this, store);

        // Must be read before setupActionBar and initList, which load the unit and its partitions
        // by this id.
        objectId = BundleUtils.getRowId(getIntent().getExtras());

        final Button buttonSave = (Button) findViewById(R.id.send);
        buttonSave.setOnClickListener(new PartitionsSaveClickListener(this));

        final Button buttonCancel = (Button) findViewById(R.id.cancel);
        buttonCancel.setOnClickListener(new PartitionsCancelListener(this));

        setupActionBar();

        initList(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the activity is resumed; onPause undoes it.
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
        // initList restores from this key when the activity is recreated, so pending choices
        // survive, for example, a rotation.
        outState.putIntArray("commands", getCommands());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (store != null) {
            store.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.set_partitions_state_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The two menu entries change every visible row; any other item falls through to the
        // default handling, and its result is returned.
        switch (item.getItemId()) {
            case R.id.all_disarm:
                setAllCommands(PartitionsState.DISARM);
                break;
            case R.id.all_arm:
                setAllCommands(PartitionsState.ARM);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void setupActionBar() {
        String objectName = store.getUnit(objectId).getName();
        String screenName = getString(R.string.set_partitions_state);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(objectName);
        actionBar.setSubtitle(screenName);
    }

    private void initList(Bundle savedInstanceState) {
        int[] commands = null;
        if (savedInstanceState != null && savedInstanceState.containsKey("commands")) {
            commands = savedInstanceState.getIntArray("commands");
        }

        // Hidden partitions get no row, so a hidden one always ends up as NOP in getCommands.
        final Partition[] partitions = store.getPartitions(objectId);
        final ItemAdapter adapter = new ItemAdapter(this);
        for (int i = 0; i < partitions.length; i++) {
            final Partition partition = partitions[i];
            if (!partition.isHidden()) {
                // The restored value is looked up by the partition's position i in the array,
                // while getCommands stores each command at partition number minus one.
                final int command = commands != null ? commands[i] : PartitionsState.NOP.ordinal();
                adapter.addItem(new PartitionItem(this, partition, command));
            }
        }

        listView.setAdapter(adapter);
    }

    private int[] getCommands() {
        // Four slots, one per partition number from 1 to 4; a partition numbered outside that
        // range would throw ArrayIndexOutOfBoundsException.
        final int[] commands = new int[4];
        Arrays.fill(commands, PartitionsState.NOP.ordinal());

        final ListAdapter adapter = listView.getAdapter();
        final int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            // initList adds only PartitionItem rows, so this cast holds for every position in the
            // adapter.
            final PartitionItem item = (PartitionItem) adapter.getItem(i);
            commands[item.getPartition().getNumber() - 1] = item.getCommand();
        }

        return commands;
    }

    final PartitionState[] getStates() {
        final int[] commands = getCommands();

        PartitionState[] states = new PartitionState[commands.length];
        for (int i = 0; i < commands.length; i++) {
            states[i] = commandToState(commands[i]);
        }

        return states;
    }

    /**
     * Compares against PartitionsState ordinals: NOP becomes null, DISARM and ARM become the
     * matching PartitionState, and any other value throws IllegalStateException.
     */
    private PartitionState commandToState(int command) {
        PartitionState state;

        if (command == PartitionsState.NOP.ordinal()) {
            state = null;
        } else if (command == PartitionsState.DISARM.ordinal()) {
            state = PartitionState.DISARM;
        } else if (command == PartitionsState.ARM.ordinal()) {
            state = PartitionState.ARM;
        } else {
            throw new IllegalStateException();
        }

        return state;
    }

    /**
     * Returns true when no partition was given a command, including for an empty array.
     */
    boolean isAllNull(PartitionState[] states) {
        for (PartitionState state : states) {
            if (state != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites the command on every row in the adapter, then calls notifyDataSetChanged so the
     * list redraws with the new values; hidden partitions have no row and stay NOP.
     */
    private void setAllCommands(PartitionsState value) {
        final BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        final int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            final PartitionItem item = (PartitionItem) adapter.getItem(i);
            item.setCommand(value.ordinal());
        }

        adapter.notifyDataSetChanged();
    }
}
