/*
 * Confirm handler for resetting case-open alarms. It deactivates the device's case-open events in
 * storage, rebuilds the fragment's list so items get fresh alarm flags, then shows a long toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class CaseAlarmsResetListener implements DialogInterface.OnClickListener {

    final PartitionListFragment fragment;

    CaseAlarmsResetListener(PartitionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.storage.deactivateCaseOpenEvents(fragment.deviceId);
        fragment.refresh();
        Toast.makeText(fragment.context, R.string.alarms_cleared, Toast.LENGTH_LONG).show();
    }
}
