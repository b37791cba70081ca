package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

// must override listener later to avoid auto dismissal, see rest of code
class ProfileEditOkListener implements DialogInterface.OnClickListener {
    final ProfileListFragment fragment;

    ProfileEditOkListener(final ProfileListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This never runs once onShow replaces the button's click listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
