/*
 * Validating Save handler for the partition rename dialog. When the fragment accepts the name it
 * stores it, reloads the partitions array so later checks and the list see the change, refreshes
 * and closes the dialog. Otherwise the field keeps its error and the dialog stays open.
 */
package ru.quavenia.uguard.ui;

import android.view.View;

class RenameDialogClickListener implements View.OnClickListener {

    final RenameDialogShowListener showListener;

    RenameDialogClickListener(RenameDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        int partition = showListener.partition.getNumber();
        if (showListener.fragment.isValidPartitionName(partition, showListener.nameField)) {
            showListener.fragment.renamePartition(partition, showListener.nameField.getText().toString());
            showListener.fragment.partitions = showListener.fragment.storage.getPartitions(showListener.fragment.deviceId);
            showListener.fragment.refresh();
            showListener.dialog.dismiss();
        }
    }
}
