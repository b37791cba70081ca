/*
 * Receives the result of the request-type dialog for a single-partition device and sends the
 * chosen mode. A CommandSuccess result sends it through the fragment's SMS sender. A
 * CommandDataResult sends it through CommandSender along with the result's data. Any other result
 * type throws IllegalStateException.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.response.CommandSender;

class PartitionStateResultCallback implements CommandCallback {

    final PartitionListFragment fragment;
    final PartitionState mode;

    PartitionStateResultCallback(PartitionListFragment fragment, PartitionState mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onResult(CommResult result) {
        if (result instanceof CommandSuccess) {
            fragment.smsSender.sendAction(fragment.deviceId, mode);
        } else if (result instanceof CommandDataResult) {
            CommandSender.INSTANCE.sendPartitionState(((CommandDataResult)result).getData(), fragment.deviceId, mode);
        } else {
            throw new IllegalStateException();
        }
    }
}
