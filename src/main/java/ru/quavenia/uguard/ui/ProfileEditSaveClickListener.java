package ru.quavenia.uguard.ui;

import android.view.View;

// posited listener should not dismiss dialog on its own if entered data is wrong
// but dialog must dismiss if data is valid and ready to save
class ProfileEditSaveClickListener implements View.OnClickListener {
    final ProfileEditShowListener showListener;

    ProfileEditSaveClickListener(final ProfileEditShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        final int id = showListener.profile.getNumber();
        // An invalid name leaves the dialog open with its error shown.
        if (showListener.fragment.validateName(id, showListener.name)) {
            final String name = showListener.name.getText().toString();
            showListener.fragment.storage.setProfileName(showListener.fragment.deviceId, id, name);
            // The list is rebuilt so the new name appears before dismissal.
            showListener.fragment.refreshProfiles();
            showListener.dialog.dismiss();
        }
    }
}
