/*
 * Click handler with an empty body, so pressing its button does only the dialog's default
 * handling.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class SensorNoopListener implements DialogInterface.OnClickListener {

    final SensorsActivity activity;

    SensorNoopListener(SensorsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
