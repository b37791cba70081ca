/*
 * A row showing an output's name and current state description, or only the reset title when reset
 * is true.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.Output;

/**
 * Output name and state description. The Ariston reset line shows only its title.
 */
public class OutputListItem extends TextInfoRow {

    private final Output output;

    public OutputListItem(Context context, Output output, boolean reset) {
        super(context, reset ? context.getString(R.string.ariston_reset) : output.getName(),
                reset ? "" : stateOf(output, output.getState()), false);
        this.output = output;
    }

    public Output getOutput() {
        return output;
    }

    /**
     * A null state returns null, which PacketLogAdapter turns into the unknown text.
     */
    static String stateOf(Output output, Boolean state) {
        if (state == null) {
            return null;
        }
        return state ? output.getOnStateDescription() : output.getOffStateDescription();
    }
}
