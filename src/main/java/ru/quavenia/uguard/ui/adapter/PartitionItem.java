/*
 * A list row for one partition with a spinner of commands: getView builds the three choices and
 * gives this item to choiceView as the selection listener. Each selection then overwrites command,
 * which callers read back with getCommand or reset with setCommand.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.PartitionState;

/**
 * A partition with a choice of command; the positions follow PartitionsState (NOP, DISARM, ARM).
 */
public class PartitionItem extends InfoRow implements AdapterView.OnItemSelectedListener {

    private final Partition partition;
    /**
     * The spinner position, from 0 to 2; the constructor's value is the initial selection.
     */
    private int command;

    public PartitionItem(Context context, Partition partition, int command) {
        super(context);
        this.partition = partition;
        this.command = command;
    }

    public Partition getPartition() {
        return partition;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // partition_states is in PartitionState order.
        String[] states = context.getResources().getStringArray(R.array.partition_states);
        // Position 0 uses the unchanged label instead of a state name; positions 1 and 2 take the
        // DISARM and ARM names by ordinal.
        String[] choices = {context.getString(R.string.unchanged),
                states[PartitionState.DISARM.ordinal()], states[PartitionState.ARM.ordinal()]};
        return choiceView(partition.getName(), choices, command, this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the raw position, e.g. picking the third row gives 2.
        command = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
