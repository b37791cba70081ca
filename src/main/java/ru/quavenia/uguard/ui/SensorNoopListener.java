package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class SensorNoopListener implements DialogInterface.OnClickListener {

    final SensorsActivity activity;

    SensorNoopListener(SensorsActivity activity) {
        this.activity = activity;
    }


    /**
     * Empty: AlertDialog dismisses itself after the button listener returns.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
