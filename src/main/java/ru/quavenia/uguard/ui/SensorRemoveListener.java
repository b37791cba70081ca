/*
 * Dialog button handler that deletes one sensor from the database, reloads the list and shows a
 * "removed" toast.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class SensorRemoveListener implements DialogInterface.OnClickListener {

    final SensorsActivity activity;
    final long sensorId;

    SensorRemoveListener(SensorsActivity activity, long sensorId) {
        this.activity = activity;
        this.sensorId = sensorId;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The delete comes before reloadList so that the reloaded list no longer contains this
        // sensor.
        activity.database.deleteSensor(sensorId);
        activity.reloadList();
        Toast.makeText(activity, R.string.sensor_removed, Toast.LENGTH_LONG).show();
    }
}
