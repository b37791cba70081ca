/*
 * Shows one device's status as a sectioned list of partitions, power supply, battery, case,
 * temperature and balance, each item flagged with whether storage holds active alarms of its kind.
 * onActivityCreated loads the unit state and partitions before the first refresh, and refresh
 * rebuilds the whole adapter from them. Tapping a partition opens a state dialog whose choice goes
 * through a request-type dialog to a result callback. Long presses open a context menu for
 * renaming partitions and for showing, resetting or logging alarms. Small listener classes in the
 * package call back into the package-private members.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.PacketLogType;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.ui.items.BalanceItem;
import ru.quavenia.uguard.ui.items.BatteryItem;
import ru.quavenia.uguard.ui.items.CaseItem;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.items.PartitionStateItem;
import ru.quavenia.uguard.ui.items.PowerSupplyItem;
import ru.quavenia.uguard.ui.adapter.SectionItem;
import ru.quavenia.uguard.ui.items.TempItem;
import ru.quavenia.uguard.util.Dialogs;

public class PartitionListFragment extends BaseDeviceFragment {

	/**
	 * Loaded in onActivityCreated and reloaded by the rename click handler. buildItems and
	 * isValidPartitionName read it.
	 */
	Partition[] partitions;
	/**
	 * Read once in onActivityCreated; refresh reuses this same object rather than reading storage
	 * again.
	 */
	private DeviceState unitState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = getListView();
		// Registering the list is what makes long presses reach onCreateContextMenu.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new PartitionClickListener(this));
		// Both the state and the partitions must be loaded before refresh, because buildItems
		// reads them.
		unitState = storage.getUnitState(deviceId);
		partitions = storage.getPartitions(deviceId);
		refresh();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final ItemAdapter items = (ItemAdapter) getListAdapter();
		Object item = items.getItem(info.position);
		// With no device type no menu is inflated, just as refresh builds no list then.
		if (deviceType != null) {
			getActivity().getMenuInflater().inflate(R.menu.unit_state_context_menu, menu);
			// Renaming is offered only on partition rows of a device type with exactly four
			// partitions.
			boolean enableEditPartitionName = deviceType.getPartitionCount() == 4 && item instanceof PartitionStateItem;
			menu.findItem(R.id.edit_partition_name).setVisible(enableEditPartitionName);
			boolean hasAlarms = false;
			// The log entry stays visible only for power, battery, temperature and balance rows,
			// which are the kinds showLog handles.
			boolean canShowLog = true;
			if (item instanceof PowerSupplyItem) {
				hasAlarms = storage.hasActivePowerFaultEvents(deviceId);
			} else if (item instanceof BatteryItem) {
				hasAlarms = storage.hasActiveBatteryLowEvents(deviceId);
			} else if (item instanceof CaseItem) {
				hasAlarms = storage.hasActiveCaseOpenEvents(deviceId);
				canShowLog = false;
			} else if (item instanceof TempItem) {
				hasAlarms = storage.hasActiveTempEvents(deviceId);
			} else if (item instanceof BalanceItem) {
				hasAlarms = storage.hasActiveBalanceLowEvents(deviceId);
			} else {
				canShowLog = false;
			}
			// Show and reset appear only while the row's kind has active alarms, so alarmTypeOf
			// and confirmResetAlarms are reached only for the five alarm kinds.
			menu.findItem(R.id.show_alarms).setVisible(hasAlarms);
			menu.findItem(R.id.reset_alarms).setVisible(hasAlarms);
			menu.findItem(R.id.show_log).setVisible(canShowLog);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Clicks from other menu groups go to the superclass unchanged.
		if (item.getGroupId() != R.id.group_unit_state) {
			return super.onContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.edit_partition_name:
				// This cast holds because the rename entry is only visible on PartitionStateItem
				// rows.
				showRenameDialog(((PartitionStateItem)getListAdapter().getItem(info.position)).getPartition());
				return true;
			case R.id.show_alarms:
				openAlarms(getListAdapter().getItem(info.position));
				return true;
			case R.id.reset_alarms:
				confirmResetAlarms(getListAdapter().getItem(info.position));
				return true;
			case R.id.show_log:
				showLog(getListAdapter().getItem(info.position));
				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Swaps in a freshly built adapter, so every alarm check runs again; it does nothing while
	 * deviceType is null.
	 */
	final void refresh() {
		if (deviceType != null) {
			setListAdapter(buildItems());
		}
	}

	private ItemAdapter buildItems() {
		ItemAdapter items = new ItemAdapter(context);
		// For CCU422_ARISTON the partitions section and the balance item are left out, and the
		// battery item is passed true for that type.
		boolean ariston = deviceType == DeviceType.CCU422_ARISTON;
		if (!ariston) {
			items.addItem(new SectionItem(context, getString(R.string.section_partitions_state)));
			// A single-partition device always shows partitions[0], even if hidden. Devices with
			// more partitions skip any partition marked hidden.
			if (deviceType.getPartitionCount() == 1) {
				items.addItem(new PartitionStateItem(context, partitions[0], true));
			} else {
				for (Partition partition : partitions) {
					if (!partition.isHidden()) {
						items.addItem(new PartitionStateItem(context, partition, false));
					}
				}
			}
		}
		items.addItem(new SectionItem(context, getString(R.string.section_power)));
		// Each status item gets its own active-alarm query at build time.
		boolean hasAlarms = storage.hasActivePowerFaultEvents(deviceId);
		items.addItem(new PowerSupplyItem(context, unitState, hasAlarms));
		hasAlarms = storage.hasActiveBatteryLowEvents(deviceId);
		items.addItem(new BatteryItem(context, unitState, hasAlarms, ariston));
		items.addItem(new SectionItem(context, getString(R.string.section_misc)));
		hasAlarms = storage.hasActiveCaseOpenEvents(deviceId);
		items.addItem(new CaseItem(context, unitState, hasAlarms));
		hasAlarms = storage.hasActiveTempEvents(deviceId);
		items.addItem(new TempItem(context, unitState, hasAlarms));
		if (!ariston) {
			hasAlarms = storage.hasActiveBalanceLowEvents(deviceId);
			items.addItem(new BalanceItem(context, unitState, hasAlarms));
		}
		return items;
	}

	void showPartitionStateDialog(Partition partition, int partitionsCount) {
		PartitionState partitionState = partition.getState();
		// The state's ordinal is used as the list index, and the listener maps the position back
		// with PartitionState.fromInt, so the choice arrays must follow enum order. A null state
		// checks the first entry.
		int checkedItem = partitionState == null ? 0 : partitionState.ordinal();
		// PROTECT on a type without protect support falls back to the first entry, because that
		// type is given partition_states rather than partition_states_protect.
		if (partitionState == PartitionState.PROTECT && !deviceType.supportsProtect()) {
			checkedItem = 0;
		}
		int choiceItems = deviceType.supportsProtect() ? R.array.partition_states_protect : R.array.partition_states;
		String title;
		// With one partition the title is generic; otherwise it is the partition's name.
		if (partitionsCount == 1) {
			title = getString(R.string.set_partitions_state);
		} else {
			title = partition.getName();
		}
		// The choice list has no listener of its own; the Send handler reads the checked position
		// from the list view when pressed.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setSingleChoiceItems(choiceItems, checkedItem, null)
			.setPositiveButton(getString(R.string.send), new PartitionStateChoiceListener(this, partition, partitionsCount))
			.setNegativeButton(getString(R.string.cancel), null)
			.show();
	}

	void sendPartitionState(Partition partition, int partitionsCount, PartitionState mode) {
		// With one partition a single mode is sent; with four, an array is sent; with any other
		// count nothing happens.
		if (partitionsCount == 1) {
			Dialogs.showRequestTypeDialog(context, deviceId, storage, new PartitionStateResultCallback(this, mode));
		} else if (partitionsCount == 4) {
			PartitionState[] modes = new PartitionState[4];
			// Partition numbers start at 1, so number 3 gives index 2 and modes {null, null, mode,
			// null}; a number outside 1..4 leaves every slot null.
			int ix = partition.getNumber() - 1;
			for (int i = 0; i < modes.length; i++) {
				modes[i] = (i == ix) ? mode : null;
			}
			Dialogs.showRequestTypeDialog(context, deviceId, storage, new PartitionStatesResultCallback(this, modes));
		}
	}

	private void showRenameDialog(Partition partition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_partition_edit, null);
		EditText nameField = (EditText)dialogView.findViewById(R.id.name);
		nameField.setText(partition.getName());
		builder.setView(dialogView);
		builder.setTitle(R.string.partition);
		// This Save handler does nothing; the validating one is attached when the dialog shows, so
		// an invalid name can keep the dialog open.
		builder.setPositiveButton(R.string.save, new NoOpDialogClickListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new RenameDialogShowListener(this, dialog, partition, nameField));
		dialog.show();
	}

	/**
	 * The partition numbered partitionNumber is skipped, so keeping its own name, or changing
	 * only the letter case, passes. Matching is case-insensitive against the other partitions.
	 */
	boolean isValidPartitionName(int partitionNumber, EditText nameField) {
		boolean valid = false;
		String name = nameField.getText().toString();
		// An empty name sets the empty-field error on the field and returns false.
		if (!TextUtils.isEmpty(name)) {
			valid = true;
			for (Partition p : partitions) {
				// The first clash sets the error and stops the scan. For example, renaming
				// partition 2 to "hall" fails if partition 1 is named "Hall".
				if (name.equalsIgnoreCase(p.getName()) && p.getNumber() != partitionNumber) {
					valid = false;
					nameField.setError(getString(R.string.partition_name_exists));
					break;
				}
			}
		} else {
			nameField.setError(getString(R.string.empty_field));
		}
		return valid;
	}

	void renamePartition(int partition, String name) {
		// This only writes to storage; the caller must reload partitions and refresh.
		storage.setPartitionName(deviceId, partition, name);
	}

	private void openAlarms(Object item) {
		Intent intent = new Intent(context, AlarmsActivity.class);
		intent.putExtra(BaseColumns._ID, deviceId);
		// alarmTypeOf throws IllegalStateException for any row that is not one of the five alarm
		// kinds.
		intent.putExtra("alarm_type", alarmTypeOf(item));
		startActivity(intent);
	}

	private AlarmType alarmTypeOf(Object item) {
		final AlarmType alarmType;
		if (item instanceof PowerSupplyItem) {
			alarmType = AlarmType.POWER_SUPPLY;
		} else if (item instanceof BatteryItem) {
			alarmType = AlarmType.BATTERY;
		} else if (item instanceof CaseItem) {
			alarmType = AlarmType.CASE;
		} else if (item instanceof TempItem) {
			alarmType = AlarmType.TEMP;
		} else if (item instanceof BalanceItem) {
			alarmType = AlarmType.BALANCE;
		} else {
			throw new IllegalStateException(item.toString());
		}
		return alarmType;
	}

	private void confirmResetAlarms(Object item) {
		if (item instanceof PowerSupplyItem) {
			String title = getString(R.string.power_supply);
			Dialogs.showConfirmDialog(context, title, getString(R.string.ask_reset_alarms), new PowerAlarmsResetListener(this));
		} else if (item instanceof BatteryItem) {
			String title = getString(R.string.battery);
			Dialogs.showConfirmDialog(context, title, getString(R.string.ask_reset_alarms), new BatteryAlarmsResetListener(this));
		} else if (item instanceof CaseItem) {
			String title = getString(R.string.device_case);
			Dialogs.showConfirmDialog(context, title, getString(R.string.ask_reset_alarms), new CaseAlarmsResetListener(this));
		} else if (item instanceof TempItem) {
			String title = getString(R.string.temp);
			Dialogs.showConfirmDialog(context, title, getString(R.string.ask_reset_alarms), new TempAlarmsResetListener(this));
		} else if (item instanceof BalanceItem) {
			String title = getString(R.string.balance);
			Dialogs.showConfirmDialog(context, title, getString(R.string.ask_reset_alarms), new BalanceAlarmsResetListener(this));
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Case rows and any other rows match no branch, so nothing opens.
	 */
	private void showLog(Object item) {
		if (item instanceof PowerSupplyItem) {
			openPacketLog(PacketLogType.POWER_SUPPLY);
		} else if (item instanceof BatteryItem) {
			openPacketLog(PacketLogType.BATTERY);
		} else if (item instanceof TempItem) {
			openPacketLog(PacketLogType.TEMP);
		} else if (item instanceof BalanceItem) {
			openPacketLog(PacketLogType.BALANCE);
		}
	}

	private void openPacketLog(PacketLogType type) {
		Intent intent = new Intent(context, PacketLogActivity.class);
		intent.putExtra(BaseColumns._ID, deviceId);
		intent.putExtra("packet_log_type", type);
		startActivity(intent);
	}

}
