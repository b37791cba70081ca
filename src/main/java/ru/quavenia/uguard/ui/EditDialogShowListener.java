/*
 * Holds the input being edited and the edit dialog's widgets, and on show installs
 * EditSaveClickListener on the Save button. AlertDialog creates its buttons only when shown, so
 * getButton can't be called earlier. Replacing the button's own click handler keeps the dialog
 * open on invalid input. The save listener reaches the fragment and all fields through this
 * object.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import ru.quavenia.uguard.model.Input;

class EditDialogShowListener implements DialogInterface.OnShowListener {

    final InputsFragment fragment;
    final AlertDialog dialog;
    final Input input;
    final EditText nameField;
    final EditText activeStateField;
    final EditText passiveStateField;
    final CheckBox analogBox;
    final Spinner sensorSpinner;


    EditDialogShowListener(InputsFragment fragment, AlertDialog dialog, Input input,
        EditText nameField, EditText activeStateField, EditText passiveStateField,
        CheckBox analogBox, Spinner sensorSpinner) {

        this.fragment = fragment;
        this.dialog = dialog;
        this.input = input;
        this.nameField = nameField;
        this.activeStateField = activeStateField;
        this.passiveStateField = passiveStateField;
        this.analogBox = analogBox;
        this.sensorSpinner = sensorSpinner;
    }


    @Override public void onShow(DialogInterface dlg) {
        // The positive button exists here only because showEditDialog registered a listener for it
        // with setPositiveButton.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Overrides AlertDialog's default handler, which would dismiss the dialog after every
        // click; dismissal is now left to the save listener.
        button.setOnClickListener(new EditSaveClickListener(this));
    }

}
