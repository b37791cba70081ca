package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.PartitionState;

class PartitionStateChoiceListener implements DialogInterface.OnClickListener {

    final PartitionListFragment fragment;
    final Partition partition;
    /**
     * Holds the partitions count from showPartitionStateDialog, not a state. It is passed on as
     * sendPartitionState's count argument.
     */
    final int mode;

    PartitionStateChoiceListener(PartitionListFragment fragment, Partition partition, int mode) {
        this.fragment = fragment;
        this.partition = partition;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog alert = (AlertDialog) dialogInterface;
        PartitionState state = PartitionState.fromInt(alert.getListView().getCheckedItemPosition());
        fragment.sendPartitionState(partition, mode, state);
    }
}
