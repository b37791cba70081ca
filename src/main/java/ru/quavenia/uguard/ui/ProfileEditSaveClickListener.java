package ru.quavenia.uguard.ui;

import android.view.View;

// posited listener should not dismiss dialog on its own if entered data is wrong
// but dialog must dismiss if data is valid and ready to save
class ProfileEditSaveClickListener implements View.OnClickListener {
    final ProfileEditShowListener y;

    ProfileEditSaveClickListener(final ProfileEditShowListener aThis) {
        y = aThis;
    }

    @Override
    public void onClick(View view) {
        final int id = y.profile.getNumber();
        // An invalid name leaves the dialog open with its error shown.
        if (y.y.validateName(id, y.name)) {
            final String name = y.name.getText().toString();
            y.y.storage.setProfileName(y.y.deviceId, id, name);
            // The list is rebuilt so the new name appears before dismissal.
            y.y.refreshProfiles();
            y.dialog.dismiss();
        }
    }
}
