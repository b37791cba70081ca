/*
 * Runs when the reset-alarms confirmation is accepted. It deactivates the stored events for the
 * given input, rebuilds the input list so its alarm mark disappears, then shows a toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.Input;

class ResetAlarmsListener implements DialogInterface.OnClickListener {

    final InputsFragment fragment;
    final Input input;

    ResetAlarmsListener(InputsFragment fragment, Input input) {
        this.fragment = fragment;
        this.input = input;
    }


    @Override public void onClick(DialogInterface dialog, int which) {
        // Uses the input's number, so the reset applies to that input on this device only.
        fragment.storage.deactivateInputEvents(fragment.deviceId, input.getNumber());
        fragment.refreshInputs();

        Toast.makeText(fragment.context, R.string.alarms_cleared, Toast.LENGTH_LONG).show();
    }
}
