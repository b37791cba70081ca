/*
 * Yes-button handler for the send-failure dialog that reopens the request type chooser for the
 * same unit row, passing on the context, UnitDao and CommandCallback it was built with.
 */
package ru.quavenia.uguard.util;

import android.content.Context;
import android.content.DialogInterface;

import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.database.UnitDao;

final class ResendClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final long rowId;
	final UnitDao store;
	final CommandCallback callback;

	ResendClickListener(Context context, long rowId, UnitDao store, CommandCallback callback) {
		this.context = context;
		this.rowId = rowId;
		this.store = store;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The chooser rereads the unit, so changes saved since the failure alter which channels
		// are offered.
		Dialogs.showRequestTypeDialog(context, rowId, store, callback);
	}
}
