package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.response.CommandSender;

/**
 * Reply handler for a sent command. A success result asks for the device info over SMS; a data
 * result is sent on as a packet. Any other result type throws IllegalStateException, so new result
 * types must be handled here.
 */
class PacketReplyHandler implements CommandCallback {

    final UnitFragmentActivity activity;

    PacketReplyHandler(UnitFragmentActivity activity) {
        this.activity = activity;
    }


    @Override public void onResult(CommResult result) {
        if (result instanceof CommandSuccess) {
            activity.smsController.sendDeviceInfoRequest(activity.unitId);
        } else if (result instanceof CommandDataResult) {
            CommandSender.INSTANCE.sendUnitCommand(((CommandDataResult)result).getData(), activity.unitId);
        } else {
            throw new IllegalStateException();
        }
    }

}
