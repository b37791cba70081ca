/*
 * Requests one unit's state by the request type the user picked. On CommandSuccess it asks by SMS;
 * on CommandDataResult it sends the ATTENDED action through CommandSender.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.response.CommandSender;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.RequestAction;

class UnitAttendCallback implements CommandCallback {

    final UnitsActivity activity;
    final long unitId;

    UnitAttendCallback(UnitsActivity activity, long unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }


    @Override
    public void onResult(CommResult result) {
        // The CommandSender branch passes null as the third argument together with
        // RequestAction.ATTENDED. Any other result type throws IllegalStateException.
        if (result instanceof CommandSuccess)
            activity.smsHandler.sendStateRequest(unitId);
        else if (result instanceof CommandDataResult)
            CommandSender.INSTANCE.sendUnitAction(((CommandDataResult)result).getData(), unitId, null, RequestAction.ATTENDED);
        else
            throw new IllegalStateException();
    }
}
