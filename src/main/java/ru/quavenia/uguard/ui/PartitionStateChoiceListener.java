/*
 * Send-button handler of the partition state dialog. It reads the checked row from the
 * AlertDialog's list view and converts the position into a PartitionState with fromInt. It then
 * passes that state, with the stored partition and count, to the fragment's sendPartitionState.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.PartitionState;

class PartitionStateChoiceListener implements DialogInterface.OnClickListener {

    final PartitionListFragment fragment;
    final Partition partition;
    final int partitionsCount;

    PartitionStateChoiceListener(PartitionListFragment fragment, Partition partition, int partitionsCount) {
        this.fragment = fragment;
        this.partition = partition;
        this.partitionsCount = partitionsCount;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog alert = (AlertDialog) dialogInterface;
        // The position maps to a state by enum order, the same order showPartitionStateDialog used
        // to pick the checked row.
        PartitionState state = PartitionState.fromInt(alert.getListView().getCheckedItemPosition());
        fragment.sendPartitionState(partition, partitionsCount, state);
    }
}
