/*
 * Sends a device-info request for one unit by the request type the user picked: by SMS on
 * CommandSuccess, or through CommandSender with the returned data on CommandDataResult.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.response.CommandSender;
import ru.quavenia.uguard.comm.CommandSuccess;

class UnitAssignCallback implements CommandCallback {

    final UnitsActivity activity;
    final long unitId;

    UnitAssignCallback(UnitsActivity activity, long unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }


    @Override
    public void onResult(CommResult result) {
        // Any other result type throws IllegalStateException. Unlike the save callbacks, this
        // callback finishes or refreshes nothing.
        if (result instanceof CommandSuccess)
            activity.smsHandler.sendDeviceInfoRequest(unitId);
        else if (result instanceof CommandDataResult)
            CommandSender.INSTANCE.sendUnitCommand(((CommandDataResult)result).getData(), unitId);
        else
            throw new IllegalStateException();
    }
}
