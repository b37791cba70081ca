/*
 * Stores each tick or untick from a multi-choice dialog into a boolean array, using the item
 * position the dialog reports as the array index.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class ChoiceSelectListener implements DialogInterface.OnMultiChoiceClickListener {
    final UnitFragmentActivity activity;
    final boolean[] checked;

    ChoiceSelectListener(final UnitFragmentActivity activity, final boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
        // The array must have at least as many entries as the dialog has items, or this write
        // throws ArrayIndexOutOfBoundsException.
        checked[which] = isChecked;
    }
}
