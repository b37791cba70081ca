/*
 * Save handler for the partition visibility dialog. It refuses a selection that leaves no
 * partition shown, showing a toast and keeping the dialog open. Otherwise it stores the hidden
 * flags, rebuilds the pages and dismisses the dialog.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.Toast;

import ru.quavenia.uguard.R;

class PartitionApplyClickListener implements View.OnClickListener {

    final PartitionDialogShowListener parent;

    PartitionApplyClickListener(PartitionDialogShowListener parent) {
        this.parent = parent;
    }


    @Override public void onClick(View v) {
        if (parent.activity.allUnselected(parent.checked)) {
            Toast.makeText(parent.activity, R.string.all_partitions_hidden, Toast.LENGTH_LONG).show();
            return;
        }
        // The checked array is the one PartitionCheckListener has been updating while the dialog
        // was open.
        parent.activity.database.setPartitionsHidden(parent.activity.unitId, parent.checked);
        parent.activity.refreshPages();
        parent.dialog.dismiss();
    }

}
