/*
 * Handles the dialog's button click by clearing the activity's alarms, then redrawing its alarm
 * list and options menu and showing a long toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class ClearAlarmsListener implements DialogInterface.OnClickListener {
    final AlarmsActivity alarmsActivity;

    ClearAlarmsListener(final AlarmsActivity alarmsActivity) {
        this.alarmsActivity = alarmsActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The reset runs before the list and menu are redrawn, so both show the state after
        // clearing.
        alarmsActivity.resetAlarms();
        alarmsActivity.showAlarmList();
        alarmsActivity.refreshOptionsMenu();

        Toast.makeText(alarmsActivity, R.string.alarms_cleared, Toast.LENGTH_LONG).show();
    }
}
