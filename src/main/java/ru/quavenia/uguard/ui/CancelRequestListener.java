/*
 * Dialog button handler that cancels the pending request for one unit through the shared
 * CommandSender, removes that request, and then dismisses the dialog.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

import ru.quavenia.uguard.comm.response.CommandSender;

class CancelRequestListener implements DialogInterface.OnClickListener {

    final CancelHttpRequestActivity activity;
    final long unitId;

    CancelRequestListener(CancelHttpRequestActivity activity, long unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommandSender.INSTANCE.cancelRequest(unitId);
        CommandSender.INSTANCE.removeRequest(unitId);
        // Dismissing comes after both calls, so any dismiss listener runs only once the request is
        // already cancelled and removed.
        dialog.dismiss();
    }
}
