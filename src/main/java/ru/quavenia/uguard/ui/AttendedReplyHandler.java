/*
 * Handles the reply to an "attended" command. A plain success asks for the unit's state over SMS.
 * A data result is sent back through CommandSender as an ATTENDED unit action for the same unit.
 * Any other result type throws IllegalStateException.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.RequestAction;
import ru.quavenia.uguard.comm.response.CommandSender;

class AttendedReplyHandler implements CommandCallback {

    final UnitFragmentActivity activity;

    AttendedReplyHandler(UnitFragmentActivity activity) {
        this.activity = activity;
    }


    @Override public void onResult(CommResult result) {
        if (result instanceof CommandSuccess) {
            activity.smsController.sendStateRequest(activity.unitId);
        } else if (result instanceof CommandDataResult) {
            CommandSender.INSTANCE.sendUnitAction(((CommandDataResult)result).getData(), activity.unitId, null,
                RequestAction.ATTENDED);
        } else {
            // Reached only for result types other than the two handled above; such a type needs
            // its own branch here.
            throw new IllegalStateException();
        }
    }

}
