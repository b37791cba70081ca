package ru.quavenia.uguard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.database.UnitDao;

/**
 * Stores the chosen row as the unit's last request type and turns the chosen label into a result
 * for the callback.
 */
final class SendClickListener implements DialogInterface.OnClickListener {
	final long rowId;
	final UnitDao store;
	final String[] requestTypes;
	final Context context;
	final CommandCallback callback;

	SendClickListener(long rowId, UnitDao store, String[] requestTypes, Context context, CommandCallback callback) {
		this.rowId = rowId;
		this.store = store;
		this.requestTypes = requestTypes;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ListView rowList = ((AlertDialog) dialog).getListView();
		// A row is always checked, because the chooser opens with a valid saved index already
		// selected.
		int selectedRow = rowList.getCheckedItemPosition();
		// Stored before dispatch, so the next chooser opens on this choice whatever the callback
		// does.
		Dialogs.saveRequestType(rowId, store, selectedRow);
		String requestType = requestTypes[selectedRow];
		// Matching is by label text, so a host equal to the SMS or HTTP label is treated
		// as that channel.
		if (requestType.equals(context.getString(R.string.request_type_sms))) {
			callback.onResult(new CommandSuccess());
		} else if (requestType.equals(context.getString(R.string.request_type_http))) {
			// A null payload marks a plain HTTP request; any other text is the unit's own
			// host.
			callback.onResult(new CommandDataResult(null));
		} else {
			callback.onResult(new CommandDataResult(requestType));
		}
	}
}
