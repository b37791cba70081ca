/*
 * Four-partition counterpart of the single-mode callback. It carries an array of modes, with null
 * in the slots not chosen. A CommandSuccess result hands the array to the fragment's SMS sender, a
 * CommandDataResult hands it to CommandSender with the result's data, and any other result type
 * throws IllegalStateException.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.response.CommandSender;

class PartitionStatesResultCallback implements CommandCallback {

    final PartitionListFragment fragment;
    final PartitionState[] modes;

    PartitionStatesResultCallback(PartitionListFragment fragment, PartitionState[] modes) {
        this.fragment = fragment;
        this.modes = modes;
    }

    @Override
    public void onResult(CommResult result) {
        if (result instanceof CommandSuccess) {
            fragment.smsSender.sendActions(fragment.deviceId, modes);
        } else if (result instanceof CommandDataResult) {
            CommandSender.INSTANCE.sendPartitionsState(((CommandDataResult)result).getData(), fragment.deviceId, modes);
        } else {
            throw new IllegalStateException();
        }
    }
}
