package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.quavenia.uguard.model.Output;

class OutputSendChoiceListener implements DialogInterface.OnClickListener {
    final OutputListFragment y;
    final Output output;

    OutputSendChoiceListener(final OutputListFragment aThis, final Output output) {
        this.y = aThis;
        this.output = output;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Position 0 is the on description, as ordered in showSendOptions.
        int choice = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        // Any other position, including no selection, sends off.
        boolean enabled = choice == 0;
        y.setOutputState(output, enabled);
    }
}
