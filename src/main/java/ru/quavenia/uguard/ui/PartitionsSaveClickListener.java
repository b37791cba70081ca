/*
 * Save button handler for partitions. It reads the chosen states, shows a "nop" toast when every
 * entry is null, and otherwise opens the request-type dialog with a PartitionsSaveCallback
 * carrying those states.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.Toast;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.util.Dialogs;

class PartitionsSaveClickListener implements View.OnClickListener {

    final SetPartitionsStateActivity activity;

    PartitionsSaveClickListener(SetPartitionsStateActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // The states are read once here, so later changes on screen do not alter what the callback
        // sends.
        final PartitionState[] partitions = activity.getStates();
        if (activity.isAllNull(partitions))
            Toast.makeText(activity, R.string.nop, Toast.LENGTH_LONG).show();
        else
            Dialogs.showRequestTypeDialog(activity, activity.objectId, activity.store, new PartitionsSaveCallback(this, partitions));
    }
}
