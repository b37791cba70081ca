package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

// must override listener later to avoid auto dismissal, see rest of code
class OutputEditSaveListener implements DialogInterface.OnClickListener {
    final OutputListFragment fragment;

    OutputEditSaveListener(final OutputListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This never runs once onShow replaces the button's click listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
