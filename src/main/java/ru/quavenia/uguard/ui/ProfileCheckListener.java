/*
 * Records each profile toggle in the shared checked array at the clicked row index, so whoever
 * holds the same array sees the current selection.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class ProfileCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final UnitFragmentActivity activity;
    final boolean[] checked;

    ProfileCheckListener(UnitFragmentActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }


    @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

}
