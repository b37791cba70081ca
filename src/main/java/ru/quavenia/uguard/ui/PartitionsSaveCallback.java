/*
 * Receives the result of the request-type dialog for a partitions change. It sends the captured
 * partition states by SMS or through CommandSender, then finishes the activity.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.response.CommandSender;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.model.PartitionState;

class PartitionsSaveCallback implements CommandCallback {

    final PartitionsSaveClickListener parent;
    /**
     * These are the partition states read when Save was pressed. PartitionsSaveClickListener
     * creates this callback only when they are not all null.
     */
    final PartitionState[] partitions;

    PartitionsSaveCallback(PartitionsSaveClickListener parent, PartitionState[] partitions) {
        this.parent = parent;
        this.partitions = partitions;
    }


    @Override
    public void onResult(CommResult result) {
        // CommandSuccess means the SMS route via sendActions. CommandDataResult supplies data that
        // is passed to CommandSender.sendPartitionsState. Any other result type throws
        // IllegalStateException, and the activity is then not finished.
        if (result instanceof CommandSuccess) {
            parent.activity.smsSender.sendActions(parent.activity.objectId, partitions);
            parent.activity.finish();
        }
        else if (result instanceof CommandDataResult) {
            CommandSender.INSTANCE.sendPartitionsState(((CommandDataResult) result).getData(), parent.activity.objectId, partitions);
            parent.activity.finish();
        }
        else
            throw new IllegalStateException();
    }
}
