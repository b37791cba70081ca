/*
 * Runs when the clear-log dialog is confirmed. It deletes the unit's stored events, rebuilds the
 * pages and options menu so nothing shows the old log, then shows a toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class ClearLogListener implements DialogInterface.OnClickListener {

    final UnitFragmentActivity activity;

    ClearLogListener(UnitFragmentActivity activity) {
        this.activity = activity;
    }


    @Override public void onClick(DialogInterface dialog, int which) {
        activity.database.deleteUnitEvents(activity.unitId);
        activity.refreshPages();
        activity.refreshOptionsMenu();

        Toast.makeText(activity, R.string.event_log_cleared, Toast.LENGTH_LONG).show();
    }

}
