/*
 * Save button handler for outputs. It reads the per-output states, shows a "nop" toast if none is
 * set, and otherwise opens the request-type dialog with an OutputsSaveCallback holding those
 * states.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.Toast;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.util.Dialogs;

class OutputsSaveClickListener implements View.OnClickListener {

    final SetOutputsStateActivity activity;

    OutputsSaveClickListener(SetOutputsStateActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // The states are read once here and handed to the callback, so it sends what was selected
        // at the moment Save was pressed.
        final Boolean[] states = activity.getStates();
        if (activity.isAllNull(states))
            Toast.makeText(activity, R.string.nop, Toast.LENGTH_LONG).show();
        else
            Dialogs.showRequestTypeDialog(activity, activity.objectId, activity.store, new OutputsSaveCallback(this, states));
    }
}
