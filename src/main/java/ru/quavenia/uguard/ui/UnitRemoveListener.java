/*
 * Dialog button handler that deletes one unit from the unit store, refreshes the units list and
 * shows a "removed" toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class UnitRemoveListener implements DialogInterface.OnClickListener {

    final UnitsActivity activity;
    final long unitId;

    UnitRemoveListener(UnitsActivity activity, long unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The delete comes before refreshList so that the redrawn list no longer shows this unit.
        activity.unitStore.deleteUnit(unitId);
        activity.refreshList();
        Toast.makeText(activity, R.string.unit_removed, Toast.LENGTH_LONG).show();
    }
}
