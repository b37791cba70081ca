/*
 * Receives the result of the request-type dialog for an outputs change. It sends the captured
 * states either by SMS or through CommandSender, then finishes the activity.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.response.CommandSender;
import ru.quavenia.uguard.comm.CommandSuccess;

class OutputsSaveCallback implements CommandCallback {

    final OutputsSaveClickListener parent;
    /**
     * These are the per-output states read when Save was pressed. OutputsSaveClickListener creates
     * this callback only when they are not all null.
     */
    final Boolean[] states;

    OutputsSaveCallback(OutputsSaveClickListener parent, Boolean[] states) {
        this.parent = parent;
        this.states = states;
    }


    @Override
    public void onResult(CommResult result) {
        // CommandSuccess selects the SMS route. CommandDataResult carries data that is passed on
        // to CommandSender. Any other result type throws IllegalStateException.
        if (result instanceof CommandSuccess) {
            parent.activity.smsSender.sendOutputs(parent.activity.objectId, states);
            parent.activity.finish();
        } else if (result instanceof CommandDataResult) {
            CommandSender.INSTANCE.sendOutputsState(((CommandDataResult) result).getData(), parent.activity.objectId, states);
            parent.activity.finish();
        } else
            throw new IllegalStateException();
    }
}
