/*
 * Records each partition toggle in the shared checked array at the clicked index.
 * PartitionApplyClickListener later reads that same array.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class PartitionCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final UnitFragmentActivity activity;

    final boolean[] checked;


    PartitionCheckListener(UnitFragmentActivity activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }


    /**
     * which is the row index, so the array must have one entry per listed partition.
     */
    @Override public void onClick(DialogInterface di, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

}
