/*
 * Holds the output edit dialog's widgets. Once the dialog is shown, it hands the Save button to
 * OutputEditSaveClickListener, which validates first and keeps the dialog open on bad input.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import ru.quavenia.uguard.model.Output;

class OutputEditShowListener implements DialogInterface.OnShowListener {
    final OutputListFragment fragment;
    final AlertDialog dialog;
    final EditText name;
    final EditText onDsc;
    final Output output;
    final EditText offDsc;

    OutputEditShowListener(final OutputListFragment fragment, final AlertDialog dialog, final Output output, final EditText name, final EditText onDsc, final EditText offDsc) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.output = output;
        this.name = name;
        this.onDsc = onDsc;
        this.offDsc = offDsc;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        // The button is fetched here because AlertDialog creates its buttons when shown; a View
        // listener on it replaces the builder's auto-dismissing handler.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new OutputEditSaveClickListener(this));
    }
}
