/*
 * When the sensor dialog is shown, attaches SensorAddClickListener to the positive button. That
 * listener reads the fields held here, validates them, saves the sensor, reloads the list and
 * dismisses the dialog.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

class SensorAddDialogListener implements DialogInterface.OnShowListener {

    final SensorsActivity activity;
    final AlertDialog dialog;
    /**
     * Id of the sensor being edited. It is passed unchanged to validateFields and saveSensor.
     */
    final long sensorId;
    final EditText nameEdit;
    final EditText exprEdit;
    final EditText unitEdit;
    /**
     * The selected position is used directly as the precision (0 to 2). A position outside that
     * range falls back to 2.
     */
    final Spinner precisionSpinner;

    SensorAddDialogListener(SensorsActivity activity, AlertDialog dialog, long sensorId, EditText nameEdit, EditText exprEdit, EditText unitEdit, Spinner precisionSpinner) {
        this.activity = activity;
        this.dialog = dialog;
        this.sensorId = sensorId;
        this.nameEdit = nameEdit;
        this.exprEdit = exprEdit;
        this.unitEdit = unitEdit;
        this.precisionSpinner = precisionSpinner;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // Replacing the button's View listener means that when validation fails the dialog stays
        // open, instead of the default auto-dismiss.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SensorAddClickListener(this));
    }
}
