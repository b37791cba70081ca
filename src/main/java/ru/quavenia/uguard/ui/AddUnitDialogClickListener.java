/*
 * Handles the positive button of the add/edit unit dialog, reading every input through the show
 * listener that installed it. The activity validates the form first; a failure returns early, so
 * nothing is saved and the dialog stays open for correction. On success the host is normalised and
 * the incoming-call action may be downgraded, then the unit is saved, the list refreshed and the
 * dialog dismissed.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.IncomingCallAction;

class AddUnitDialogClickListener implements View.OnClickListener {

    final AddUnitDialogShowListener showListener;

    AddUnitDialogClickListener(AddUnitDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        // The host field and the spinner are not part of validation, so an empty host or any
        // spinner choice passes here.
        if (!showListener.activity.validateForm(showListener.unitId, showListener.nameField,
            showListener.smsPhoneField, showListener.smsPasswordField,
            showListener.imeiField, showListener.userField, showListener.passwordField)) {
            return;
        }
        String name = showListener.nameField.getText().toString();
        String smsPhone = showListener.smsPhoneField.getText().toString();
        String smsPassword = showListener.smsPasswordField.getText().toString();
        String user = showListener.userField.getText().toString();
        String imei = showListener.imeiField.getText().toString();
        String password = showListener.passwordField.getText().toString();
        String host = showListener.hostField.getText().toString();
        if (!TextUtils.isEmpty(host) && !host.startsWith("http://")
            && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        // The spinner position goes straight to IncomingCallAction.fromInt, so the spinner's entry
        // order has to match that mapping.
        IncomingCallAction callAction = IncomingCallAction.fromInt(showListener.callActionSpinner.getSelectedItemPosition());
        // Custom-host updates need a host; without one the mode falls back to NONE.
        if (callAction == IncomingCallAction.UPDATE_BY_CUSTOM_HOST
            && TextUtils.isEmpty(host)) {
            callAction = IncomingCallAction.NONE;
        }
        // Any missing IMEI, user or password forces NONE, whichever mode was picked.
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(user)
            || TextUtils.isEmpty(password)) {
            callAction = IncomingCallAction.NONE;
        }
        // What is saved is the possibly downgraded action, not necessarily the spinner's choice.
        showListener.activity.saveUnit(showListener.unitId, name, smsPhone, smsPassword,
            imei, user, password, host, callAction);
        showListener.activity.refreshList();
        showListener.dialog.dismiss();
        // This runs after the unit is stored and the dialog closed. It only informs the user,
        // titled with the unit name, and does not block the save.
        if (!TextUtils.isEmpty(smsPhone) && TextUtils.isEmpty(smsPassword)) {
            new AlertDialog.Builder(showListener.activity)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(name)
                .setMessage(R.string.empty_sms_password)
                .show();
        }
    }
}
