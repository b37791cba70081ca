/*
 * A row that lets the user pick what to do with one output. The spinner shows the unchanged text,
 * then the on and off descriptions, and the picked position is kept as the command that callers
 * read back through getCommand.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.Output;

/**
 * An output with a choice of command; the positions follow OutputsState (NOP, ON, OFF).
 */
public class OutputItem extends InfoRow implements AdapterView.OnItemSelectedListener {

    private final Output output;
    /**
     * Spinner position: 0 means unchanged, 1 the on description, 2 the off description.
     */
    private int command;

    public OutputItem(Context context, Output output, int command) {
        super(context);
        this.output = output;
        this.command = command;
    }

    public Output getOutput() {
        return output;
    }

    public int getCommand() {
        return command;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // This order defines the command values, so it must stay in step with the positions.
        String[] choices = {context.getString(R.string.unchanged), output.getOnStateDescription(), output.getOffStateDescription()};
        // Each call builds a new spinner preset to the last picked command, so the choice survives
        // when the row is scrolled out and back.
        return choiceView(output.getName(), choices, command, this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the position as is, e.g. picking the off description sets command to 2.
        command = position;
    }

    /**
     * Leaves the command unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
