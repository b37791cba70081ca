/*
 * Completes an output switch once the result type is known. CommandSuccess sends the state by SMS,
 * and CommandDataResult hands its data to CommandSender; both use the fragment's device id, the
 * output number and the wanted on/off state.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.response.CommandSender;
import ru.quavenia.uguard.model.Output;

class OutputCommandCallback implements CommandCallback {
    final OutputListFragment fragment;
    final Output output;
    final boolean enabled;

    OutputCommandCallback(final OutputListFragment fragment, final Output output, final boolean enabled) {
        this.fragment = fragment;
        this.output = output;
        this.enabled = enabled;
    }

    @Override
    public void onResult(CommResult result) {
        // Any other result type throws IllegalStateException.
        if (result instanceof CommandSuccess)
            fragment.smsSender.sendOutput(fragment.deviceId, output.getNumber(), enabled);
        else if (result instanceof CommandDataResult)
            CommandSender.INSTANCE.sendOutputState(
                    ((CommandDataResult) result).getData(),
                    fragment.deviceId,
                    output.getNumber(),
                    enabled);
        else
            throw new IllegalStateException();
    }
}
