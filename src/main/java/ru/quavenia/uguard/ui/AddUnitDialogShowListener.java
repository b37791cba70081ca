/*
 * Holds the unit dialog's activity, dialog, unit id and input views. When the dialog is shown, it
 * gives the positive button an AddUnitDialogClickListener that reads those fields. Because that
 * handler replaces the button's default one, clicking no longer closes the dialog by itself, and
 * the dialog is only closed when the click listener calls dismiss.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

class AddUnitDialogShowListener implements DialogInterface.OnShowListener {

    final UnitsActivity activity;
    final AlertDialog dialog;
    final long unitId;
    final EditText nameField;
    final EditText smsPhoneField;
    final EditText smsPasswordField;
    final EditText imeiField;
    final EditText userField;
    final EditText passwordField;
    final EditText hostField;
    final Spinner callActionSpinner;

    AddUnitDialogShowListener(UnitsActivity activity, AlertDialog dialog, long unitId,
                              EditText nameField, EditText smsPhoneField, EditText smsPasswordField,
                              EditText imeiField, EditText userField, EditText passwordField,
                              EditText hostField, Spinner callActionSpinner) {
        this.activity = activity;
        this.dialog = dialog;
        this.unitId = unitId;
        this.nameField = nameField;
        this.smsPhoneField = smsPhoneField;
        this.smsPasswordField = smsPasswordField;
        this.imeiField = imeiField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.hostField = hostField;
        this.callActionSpinner = callActionSpinner;
    }

    // MANUALLY SET CLICK LISTENER ONSHOW, NO VALIDATION DONE WITHOUT THIS

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The dialog's buttons are only available once the dialog has been created, which is why
        // this is done in onShow rather than at construction.
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new AddUnitDialogClickListener(this));
    }
}
