/*
 * Sends the state picked in the send options dialog. Checked row 0 means on, and any other
 * position, including none checked, means off; the result goes to setOutputState.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.quavenia.uguard.model.Output;

class OutputSendChoiceListener implements DialogInterface.OnClickListener {
    final OutputListFragment fragment;
    final Output output;

    OutputSendChoiceListener(final OutputListFragment fragment, final Output output) {
        this.fragment = fragment;
        this.output = output;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int choice = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        boolean enabled = choice == 0;
        fragment.setOutputState(output, enabled);
    }
}
