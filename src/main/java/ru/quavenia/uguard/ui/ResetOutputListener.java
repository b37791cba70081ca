package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class ResetOutputListener implements DialogInterface.OnClickListener {
    final OutputListFragment fragment;

    ResetOutputListener(final OutputListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The which argument is ignored, so any click routed here sends the reset.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the Ariston output only resets the module, so it is always switched on
        fragment.setOutputState(fragment.getAristonOutput(), true);
    }
}
