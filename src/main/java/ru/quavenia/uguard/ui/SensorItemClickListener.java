/*
 * List item click handler that opens a sensor for editing. It passes the adapter's row id, not the
 * list position, as the sensor id.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.AdapterView;

class SensorItemClickListener implements AdapterView.OnItemClickListener {

    final SensorsActivity activity;

    SensorItemClickListener(SensorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        activity.editSensor(id);
    }
}
