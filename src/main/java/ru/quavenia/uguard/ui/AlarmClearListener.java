/*
 * Dialog button handler for one unit: it deactivates that unit's stored events, refreshes the
 * units list and shows a confirmation toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class AlarmClearListener implements DialogInterface.OnClickListener {

    final UnitsActivity activity;
    final long unitId;

    AlarmClearListener(UnitsActivity activity, long unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The store is updated before refreshList so that the redrawn list already shows the
        // events as deactivated.
        activity.unitStore.deactivateUnitEvents(unitId);
        activity.refreshList();
        Toast.makeText(activity, R.string.alarms_cleared, Toast.LENGTH_LONG).show();
    }
}
