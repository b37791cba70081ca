/*
 * Holds the profile edit dialog's name field. Once the dialog is shown, it routes the Save button
 * to ProfileEditSaveClickListener, which dismisses only after validateName passes.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import ru.quavenia.uguard.model.Profile;

class ProfileEditShowListener implements DialogInterface.OnShowListener {
    final ProfileListFragment fragment;
    final AlertDialog dialog;
    final EditText name;
    final Profile profile;

    ProfileEditShowListener(final ProfileListFragment fragment, final AlertDialog dialog, final Profile profile, final EditText name) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.profile = profile;
        this.name = name;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        // Buttons exist only after show; this View listener replaces the builder's auto-dismissing
        // one.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new ProfileEditSaveClickListener(this));
    }
}
