/*
 * Builds the alert dialogs for confirming an action and for choosing how to send a command to a
 * stored unit. The Yes button of showSendFailureDialog runs ResendClickListener, which reopens
 * showRequestTypeDialog. That dialog lists the channels buildRequestTypes finds for the unit in
 * UnitDao and preselects the index saved there. Its Send button hands off to SendClickListener,
 * which stores the new index through saveRequestType and reports the choice to the
 * CommandCallback.
 */
package ru.quavenia.uguard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.UnitInfo;

public final class Dialogs {

	public static void showConfirmDialog(Context context, String title, String text, DialogInterface.OnClickListener onYesClick) {
		// No goes through CancelClickListener, so the dialog is cancelled rather than dismissed;
		// Yes runs the caller's listener.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(R.string.yes, onYesClick)
				.setNegativeButton(R.string.no, new CancelClickListener())
				.show();
	}

	public static void showSendFailureDialog(Context context, long rowId, UnitDao store, String title, String text, CommandCallback callback) {
		// The null No listener only closes the dialog, and the callback is never invoked on that
		// path.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(R.string.yes, new ResendClickListener(context, rowId, store, callback))
				.setNegativeButton(R.string.no, null)
				.show();
	}

	public static void showRequestTypeDialog(Context context, long rowId, UnitDao store, CommandCallback callback) {
		String[] requestTypes = buildRequestTypes(context, rowId, store);
		Integer savedRequestType = getSavedRequestType(rowId, store);
		// The saved value is a position in the current list, which shrinks when a channel becomes
		// unavailable; a saved 2 with only SMS and HTTP offered is reset to 0 and written back.
		if (savedRequestType == null || savedRequestType < 0 || savedRequestType >= requestTypes.length) {
			savedRequestType = 0;
			saveRequestType(rowId, store, savedRequestType);
		}
		// The items get no listener; SendClickListener reads the checked position when Send is
		// pressed.
		new AlertDialog.Builder(context)
				.setTitle(R.string.request_type)
				.setSingleChoiceItems(requestTypes, savedRequestType, null)
				.setPositiveButton(R.string.send, new SendClickListener(rowId, store, requestTypes, context, callback))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Order is SMS, HTTP, then the unit's own host. The host is offered only when HTTP
	 * is, since it needs the same IMEI, user name and user password.
	 */
	private static String[] buildRequestTypes(Context context, long rowId, UnitDao store) {
		ArrayList<String> result = new ArrayList<>();
		if (!TextUtils.isEmpty(store.getUnitPhone(rowId))) {
			result.add(context.getString(R.string.request_type_sms));
		}
		UnitInfo unit = store.getUnit(rowId);
		if (!TextUtils.isEmpty(store.getDeviceInfo(rowId).getImei()) && !TextUtils.isEmpty(unit.getUserName()) && !TextUtils.isEmpty(unit.getUserPassword())) {
			result.add(context.getString(R.string.request_type_http));
			String host = unit.getHost();
			if (!TextUtils.isEmpty(host)) {
				result.add(host);
			}
		}
		// With no phone and no complete HTTP credentials nothing can be offered, and the exception
		// propagates out of showRequestTypeDialog.
		if (result.isEmpty()) {
			throw new IllegalStateException();
		}
		return result.toArray(new String[result.size()]);
	}

	private static Integer getSavedRequestType(long rowId, UnitDao store) {
		return store.getLastRequestType(rowId);
	}

	/**
	 * Package-private so SendClickListener can store the position picked in the dialog.
	 */
	static void saveRequestType(long rowId, UnitDao store, int value) {
		store.setLastRequestType(rowId, value);
	}

}
