/*
 * Stores and reads what the app keeps about each alarm unit in a local SQLite database: connection
 * settings, device info and last known state, numbered partitions, outputs, inputs and profiles,
 * analog sensors, an event journal and a raw packet log. A caller constructs the object and calls
 * open() before anything else; the other methods go through the dbHelper and db fields, so they
 * fail with a NullPointerException if called before open(). addUnit writes the main unit row and
 * then a fixed set of child rows in one transaction, and the per-number update methods later find
 * those rows by unit_id and number. Enum values are stored as ordinals and read back through their
 * fromInt methods, and most getters turn NULL columns into null objects. Methods that return a
 * Cursor leave closing it to the caller, while the other methods close their own cursors.
 */
package ru.quavenia.uguard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.comm.IncomingCallAction;
import ru.quavenia.uguard.model.BatteryState;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.DeviceState;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Input;
import ru.quavenia.uguard.model.InputState;
import ru.quavenia.uguard.model.Output;
import ru.quavenia.uguard.model.PacketLog;
import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.model.PartitionState;
import ru.quavenia.uguard.model.Profile;
import ru.quavenia.uguard.model.Sensor;
import ru.quavenia.uguard.model.UnitInfo;
import ru.quavenia.uguard.model.event.BalanceLowEvent;
import ru.quavenia.uguard.model.event.BatteryLow1Event;
import ru.quavenia.uguard.model.event.BatteryLow2Event;
import ru.quavenia.uguard.model.event.CaseOpenEvent;
import ru.quavenia.uguard.model.event.DeliveryType;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.model.event.ExtErrorEvent;
import ru.quavenia.uguard.model.event.InputActiveEvent;
import ru.quavenia.uguard.model.event.InputEvent;
import ru.quavenia.uguard.model.event.PartitionEvent;
import ru.quavenia.uguard.model.event.PowerFaultEvent;
import ru.quavenia.uguard.model.event.PrimaryAlarmEvent;
import ru.quavenia.uguard.model.event.ProfileAppliedEvent;
import ru.quavenia.uguard.model.event.SecondaryAlarmEvent;
import ru.quavenia.uguard.model.event.SourceType;
import ru.quavenia.uguard.model.event.TempHighEvent;
import ru.quavenia.uguard.model.event.TempLowEvent;
import ru.quavenia.uguard.model.event.UserPhoneEvent;
import ru.quavenia.uguard.util.DeviceUtils;

/**
 * Each instance holds one helper and one writable database; open() fills both fields, and every
 * data method after that reuses the same SQLiteDatabase.
 */
public final class UnitDao {
	/**
	 * Used to build the DatabaseHelper and to read the localized default names that the
	 * insertDefault methods write.
	 */
	private final Context context;
	/**
	 * Null until open(); close() works through this helper.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public UnitDao(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new helper and database on each call and returns this, so new
	 * UnitDao(context).open() can be chained.
	 */
	public UnitDao open() {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper closes the database obtained in open(); the db field keeps its reference,
	 * so this instance should not be used for queries afterwards.
	 */
	public void close() {
		dbHelper.close();
	}

	// CRUD операции с таблицей unit

	public long addUnit(String name, String phone, String password, String userName, String userPassword, String host) {
		// All rows for a new unit go into one transaction: the unit row comes first because its
		// generated _id is the unit_id of every child row, then device info, state, 4 partitions,
		// 7 outputs, 16 inputs and 8 profiles. If anything throws, endTransaction runs without
		// setTransactionSuccessful and the whole unit is rolled back; on success the new unit's
		// _id is returned.
		db.beginTransaction();
		try {
			// insertOrThrow makes a failed unit insert throw instead of returning -1, so the child
			// rows are never written under id -1.
			long unitId = insertUnitValues(name, phone, password, userName, userPassword, host);
			insertDeviceInfo(unitId);
			insertUnitState(unitId);
			insertDefaultPartitions(unitId);
			insertDefaultOutputs(unitId);
			insertDefaultInputs(unitId);
			insertDefaultProfiles(unitId);
			db.setTransactionSuccessful();
			return unitId;
		} finally {
			db.endTransaction();
		}
	}

	private long insertUnitValues(String name, String phone, String password, String userName, String userPassword, String host) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// A null phone is stored as an empty string, so getUnitPhone and phone lookups see "" for
		// such units rather than NULL.
		values.put("phone", phone == null ? "" : phone);
		values.put("password", password);
		values.put("user_name", userName);
		values.put("user_password", userPassword);
		values.put("host", host);
		// device_type starts as NULL until setUnitDeviceType records it; readDeviceType maps NULL
		// back to null.
		values.put("device_type", (Integer) null);
		return db.insertOrThrow("unit", null, values);
	}

	/**
	 * Rewrites the editable connection fields but leaves device_type, incoming_call_action and
	 * last_request_type as they are; true only when a row with this _id was updated.
	 */
	public boolean updateUnit(long unitId, String name, String phone, String password, String userName, String userPassword, String host) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone", phone == null ? "" : phone);
		values.put("password", password);
		values.put("user_name", userName);
		values.put("user_password", userPassword);
		values.put("host", host);
		return db.update("unit", values, "_id=" + unitId, null) > 0;
	}

	/**
	 * The enum is stored as its ordinal, or NULL for a null type, so stored rows rely on
	 * DeviceType keeping its constant order.
	 */
	public boolean setUnitDeviceType(long unitId, DeviceType deviceType) {
		ContentValues values = new ContentValues();
		values.put("device_type", deviceType != null ? deviceType.ordinal() : null);
		return db.update("unit", values, "_id=" + unitId, null) > 0;
	}

	/**
	 * True if a unit row with this _id was removed; this method issues no deletes on the tables
	 * keyed by unit_id.
	 */
	public boolean deleteUnit(long unitId) {
		return db.delete("unit", "_id=" + unitId, null) > 0;
	}

	/**
	 * Returns every unit in the order SQLite yields the rows, since no ORDER BY is given; an empty
	 * table gives an empty array, not null.
	 */
	public UnitInfo[] getUnits() {
		Cursor cursor = db.query("unit", null, null, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<UnitInfo> list = new ArrayList<UnitInfo>();
			while(cursor.moveToNext())
				list.add(readUnit(cursor));
			return list.toArray(new UnitInfo[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Columns are read by name, so their order in the table does not matter; a missing column
	 * throws IllegalArgumentException from getColumnIndexOrThrow.
	 */
	private UnitInfo readUnit(Cursor cursor) {
		long id = getLongColumn(cursor, "_id");
		String name = getStringColumn(cursor, "name");
		String phone = getStringColumn(cursor, "phone");
		String password = getStringColumn(cursor, "password");
		String userName = getStringColumn(cursor, "user_name");
		String userPassword = getStringColumn(cursor, "user_password");
		String host = getStringColumn(cursor, "host");
		DeviceType deviceType = readDeviceType(cursor);
		return new UnitInfo(id, name, phone, password, userName, userPassword, host, deviceType);
	}

	/**
	 * Null covers both an unknown _id and a query that produced no cursor.
	 */
	public UnitInfo getUnit(long unitId) {
		Cursor cursor = db.query("unit", null, "_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst())
				return readUnit(cursor);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * A NULL device_type, meaning the type was never set, becomes null instead of being passed to
	 * fromInt.
	 */
	private DeviceType readDeviceType(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("device_type");
		return cursor.isNull(col) ? null : DeviceType.fromInt(cursor.getInt(col));
	}

	// Другие операции с таблицей unit

	public long getUnitIdByName(String name) {
		// Returns the _id of the first unit with this exact name, or -1.
		return findUnitId("name", name);
	}

	public long getUnitIdByPhone(String phone) {
		return findUnitId("phone", phone);
	}

	/**
	 * The column name is spliced into the selection while the value is bound as an argument;
	 * String.valueOf turns a null value into the text "null", which is then compared literally.
	 * When several rows match, the _id of the first returned row wins, and -1 means no match.
	 */
	private long findUnitId(String column, String value) {
		Cursor cursor = db.query("unit", null, column + "=?", new String[] { String.valueOf(value) }, null, null, null);
		if(cursor == null)
			return -1;
		try {
			if(cursor.moveToFirst())
				return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			return -1;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Finds the owner through unit_device_info, so only units whose IMEI was written by
	 * saveDeviceInfo or setDeviceImei can match; returns unit_id, not the info row's own _id, or
	 * -1.
	 */
	public long getUnitIdByImei(String imei) {
		Cursor cursor = db.query("unit_device_info", null, "imei=?", new String[] { String.valueOf(imei) }, null, null, null);
		if(cursor == null)
			return -1;
		try {
			if(cursor.moveToFirst())
				return cursor.getLong(cursor.getColumnIndexOrThrow("unit_id"));
			return -1;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	public String getUnitName(long unitId) {
		return queryUnitString(unitId, "name");
	}

	public String getUnitPhone(long unitId) {
		return queryUnitString(unitId, "phone");
	}

	/**
	 * Shared by getUnitName and getUnitPhone; column must exist in unit or getColumnIndexOrThrow
	 * throws. An unknown unit and a NULL value both give null.
	 */
	private String queryUnitString(long unitId, String column) {
		Cursor cursor = db.query("unit", null, "_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * A NULL column, meaning no action was ever stored, returns null just like a missing unit, so
	 * callers cannot tell the two apart.
	 */
	public IncomingCallAction getIncomingCallAction(long unitId) {
		Cursor cursor = db.query("unit", null, "_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst()) {
				int col = cursor.getColumnIndexOrThrow("incoming_call_action");
				return cursor.isNull(col) ? null : IncomingCallAction.fromInt(cursor.getInt(col));
			}
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Stored as the ordinal; a null action throws NullPointerException before any write.
	 */
	public boolean setIncomingCallAction(long unitId, IncomingCallAction action) {
		ContentValues values = new ContentValues();
		values.put("incoming_call_action", action.ordinal());
		return db.update("unit", values, "_id=" + unitId, null) > 0;
	}

	/**
	 * Boxed so that NULL, never set, can be told apart from a stored 0.
	 */
	public Integer getLastRequestType(long unitId) {
		Cursor cursor = db.query("unit", null, "_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst()) {
				int col = cursor.getColumnIndexOrThrow("last_request_type");
				return cursor.isNull(col) ? null : cursor.getInt(col);
			}
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Overwrites the previous value; true only if the unit row exists.
	 */
	public boolean setLastRequestType(long unitId, int requestType) {
		ContentValues values = new ContentValues();
		values.put("last_request_type", requestType);
		return db.update("unit", values, "_id=" + unitId, null) > 0;
	}

	// Операции с таблицей unit_device_info

	private long insertDeviceInfo(long unitId) {
		// Creates the device-info row holding only unit_id; saveDeviceInfo and setDeviceImei only
		// update rows, so without this row they would return false.
		ContentValues values = new ContentValues();
		values.put("unit_id", unitId);
		return db.insert("unit_device_info", null, values);
	}

	/**
	 * Overwrites all fifteen listed columns in one update matched by unit_id, so values left unset
	 * in di replace earlier ones; false if the row is missing.
	 */
	public boolean saveDeviceInfo(long unitId, DeviceInfo di) {
		ContentValues values = new ContentValues();
		values.put("device_type", di.getDeviceType());													// тип устройства
		values.put("device_modification", di.getDeviceModification());									// модификация модуля
		values.put("hardware_version", di.getHardwareVersion());										// версия аппаратного обеспечения
		values.put("firmware_version", di.getFirmwareVersion());										// версия микропрограммы
		values.put("boot_loader_version", di.getBootLoaderVersion());									// версия загрузчика
		values.put("firmware_build_date", di.getFirmwareBuildDate());									// дата сборки микропрограммы
		values.put("country_code", di.getCountryCode());												// код страны
		values.put("hardware_id", di.getHardwareId());													// идентификатор оборудования
		values.put("imei", di.getImei());																// IMEI GSM модуля
		values.put("version_code", di.getVersionCode());												// код версии
		values.put("user_phone", di.getUserPhone());													// номер телефона владельца
		values.put("user_phone_set", di.getUserPhoneSet());												// номер телефона владельца задан
		values.put("inputs_count", di.getInputsCount());												// количество входов
		values.put("partitions_count", di.getPartitionsCount());										// количество разделов
		values.put("ext_board", di.getExtBoard());														// плата расширения
		return db.update("unit_device_info", values, "unit_id=" + unitId, null) > 0;
	}

	/**
	 * Changes only the IMEI, which getUnitIdByImei then uses for lookups.
	 */
	public boolean setDeviceImei(long unitId, String imei) {
		ContentValues values = new ContentValues();
		values.put("imei", imei);
		return db.update("unit_device_info", values, "unit_id=" + unitId, null) > 0;
	}

	/**
	 * Reads the row addUnit created, so before saveDeviceInfo every column except unit_id is still
	 * unset; null is returned only when the row or the cursor is missing. Numeric and flag columns
	 * go through isNull checks so that unknown values stay null instead of becoming 0.
	 */
	public DeviceInfo getDeviceInfo(long unitId) {
		Cursor cursor = db.query("unit_device_info", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst()) {
				String deviceType = getStringColumn(cursor, "device_type");
				String deviceModification = getStringColumn(cursor, "device_modification");
				String hardwareVersion = getStringColumn(cursor, "hardware_version");
				String firmwareVersion = getStringColumn(cursor, "firmware_version");
				String bootLoaderVersion = getStringColumn(cursor, "boot_loader_version");
				String firmwareBuildDate = getStringColumn(cursor, "firmware_build_date");
				String countryCode = getStringColumn(cursor, "country_code");
				byte[] hardwareId = getBlobColumn(cursor, "hardware_id");
				String imei = getStringColumn(cursor, "imei");
				int col;
				col = cursor.getColumnIndexOrThrow("version_code");
				Integer versionCode = cursor.isNull(col) ? null : cursor.getInt(col);
				String userPhone = getStringColumn(cursor, "user_phone");
				col = cursor.getColumnIndexOrThrow("user_phone_set");
				// Any nonzero stored value means the owner phone is set.
				Boolean userPhoneSet = cursor.isNull(col) ? null : cursor.getInt(col) != 0;
				col = cursor.getColumnIndexOrThrow("inputs_count");
				Integer inputsCount = cursor.isNull(col) ? null : cursor.getInt(col);
				col = cursor.getColumnIndexOrThrow("partitions_count");
				Integer partitionsCount = cursor.isNull(col) ? null : cursor.getInt(col);
				String extBoard = getStringColumn(cursor, "ext_board");

				return new DeviceInfo(deviceType, deviceModification, hardwareVersion, firmwareVersion, bootLoaderVersion, firmwareBuildDate, countryCode, hardwareId, imei, versionCode, userPhone, userPhoneSet, inputsCount, partitionsCount, extBoard);
			}
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Null both for a unit without an info row and for an IMEI never stored.
	 */
	public String getDeviceImei(long unitId) {
		Cursor cursor = db.query("unit_device_info", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst())
				return getStringColumn(cursor, "imei");
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	// Операции с таблицей unit_state

	private long insertUnitState(long unitId) {
		// Creates the state row with only unit_id; saveUnitState and clearUnitState update it and
		// report false without it.
		ContentValues values = new ContentValues();
		values.put("unit_id", unitId);
		return db.insert("unit_state", null, values);
	}

	/**
	 * The non-short-circuit & runs all four writes even when an earlier one reports false, and the
	 * result is true only if every one succeeded. Example: with no unit_state row the first update
	 * changes 0 rows, so the result is false, yet input, output and partition states are still
	 * written.
	 */
	public boolean saveUnitState(long unitId, DeviceState deviceState, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("case_open", deviceState.getCaseOpen());
		values.put("power_supply_normal", deviceState.getPowerSupplyNormal());
		values.put("power_supply_voltage", deviceState.getPowerSupplyVoltage());
		BatteryState batteryState = deviceState.getBatteryState();
		// Battery state is stored as its ordinal, or NULL when unknown.
		values.put("battery_state", batteryState != null ? batteryState.ordinal() : null);
		values.put("battery_charge", deviceState.getBatteryCharge());
		values.put("temp", deviceState.getTemp());
		values.put("balance_valid", deviceState.getBalanceValid());
		values.put("balance", deviceState.getBalance());
		values.put("timestamp", timestamp);
		return db.update("unit_state", values, "unit_id=" + unitId, null) > 0 &
			setInputStates(unitId, deviceState.getInputStates()) &
			setOutputStates(unitId, deviceState.getOutputStates()) &
			savePartitionStates(unitId, deviceState.getPartitionStates());
	}

	/**
	 * Sets every unit_state column to NULL, then clears input, output and partition states; as in
	 * saveUnitState, each step runs regardless of the others and all four must change rows for
	 * true.
	 */
	public boolean clearUnitState(long unitId) {
		ContentValues values = new ContentValues();
		values.put("case_open", (Boolean) null);
		values.put("power_supply_normal", (Boolean) null);
		values.put("power_supply_voltage", (Double) null);
		values.put("battery_state", (Integer) null);
		values.put("battery_charge", (Integer) null);
		values.put("temp", (Integer) null);
		values.put("balance_valid", (Boolean) null);
		values.put("balance", (Double) null);
		values.put("timestamp", (Long) null);
		return db.update("unit_state", values, "unit_id=" + unitId, null) > 0 &
			clearInputStates(unitId) &
			clearOutputStates(unitId) &
			clearPartitionStates(unitId);
	}

	/**
	 * The input, output and partition arrays come from separate queries on their own tables, run
	 * while this cursor is still open; each array is in the order SQLite returns the rows, since
	 * none of those queries sorts by number.
	 */
	public DeviceState getUnitState(long unitId) {
		Cursor cursor = db.query("unit_state", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst()) {
				InputState[] inputStates = getInputStates(unitId);
				Boolean[] outputStates = getOutputStates(unitId);
				PartitionState[] partitionStates = getPartitionStates(unitId);
				Boolean caseOpen = readCaseOpen(cursor);
				Boolean powerSupplyNormal = readPowerSupplyNormal(cursor);
				Double powerSupplyVoltage = readPowerSupplyVoltage(cursor);
				BatteryState batteryState = readBatteryState(cursor);
				Integer batteryCharge = readBatteryCharge(cursor);
				Integer temp = readTemp(cursor);
				Boolean balanceValid = readBalanceValid(cursor);
				Double balance = readBalance(cursor);
				return new DeviceState(inputStates, outputStates, partitionStates, caseOpen, powerSupplyNormal, powerSupplyVoltage, batteryState, batteryCharge, temp, balanceValid, balance);
			}
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Queries only the timestamp column; null means either no unit_state row or a state cleared by
	 * clearUnitState, which writes NULL here.
	 */
	public Long getUnitStateTimestamp(long unitId) {
		Cursor cursor = db.query("unit_state", new String[] { "timestamp" }, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst()) {
				int col = cursor.getColumnIndexOrThrow("timestamp");
				return cursor.isNull(col) ? null : cursor.getLong(col);
			}
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * The read helpers below keep NULL as null and otherwise convert the stored number; the three
	 * Boolean ones each use a different DeviceUtils method on the stored integer.
	 */
	private Boolean readCaseOpen(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("case_open");
		return cursor.isNull(col) ? null : DeviceUtils.isSet(cursor.getInt(col));
	}

	private Boolean readPowerSupplyNormal(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("power_supply_normal");
		return cursor.isNull(col) ? null : DeviceUtils.isNonZero(cursor.getInt(col));
	}

	private Double readPowerSupplyVoltage(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("power_supply_voltage");
		return cursor.isNull(col) ? null : cursor.getDouble(col);
	}

	private BatteryState readBatteryState(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("battery_state");
		return cursor.isNull(col) ? null : BatteryState.fromInt(cursor.getInt(col));
	}

	private Integer readBatteryCharge(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("battery_charge");
		return cursor.isNull(col) ? null : cursor.getInt(col);
	}

	private Integer readTemp(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("temp");
		return cursor.isNull(col) ? null : cursor.getInt(col);
	}

	private Boolean readBalanceValid(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("balance_valid");
		return cursor.isNull(col) ? null : DeviceUtils.isEnabled(cursor.getInt(col));
	}

	private Double readBalance(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("balance");
		return cursor.isNull(col) ? null : cursor.getDouble(col);
	}

	// Операции с таблицей partition

	private void insertDefaultPartitions(long unitId) {
		// Creates partitions numbered 1 to 4, each visible and without state, named by the
		// partition string resource, a space and the number, so number 3 gets the resource text
		// followed by " 3".
		for(int i = 1; i <= 4; i++) {
			String name = String.format("%s %d", context.getString(R.string.partition), i);
			insertPartition(unitId, new Partition(i, name, false, null));
		}
	}

	/**
	 * State is stored as an ordinal or NULL; unit_id together with number is the key later updates
	 * use.
	 */
	private long insertPartition(long unitId, Partition partition) {
		ContentValues values = new ContentValues();
		values.put("number", partition.getNumber());
		values.put("name", partition.getName());
		values.put("hidden", partition.isHidden());
		PartitionState state = partition.getState();
		values.put("state", state != null ? state.ordinal() : null);
		values.put("unit_id", unitId);
		return db.insert("partition", null, values);
	}

	/**
	 * partitionStates[i] is written to partition number i + 1, so index 0 goes to partition 1; a
	 * number without a row makes the result false, null elements store NULL, and an empty array
	 * yields true.
	 */
	public boolean savePartitionStates(long unitId, PartitionState[] partitionStates) {
		boolean result = true;
		for(int i = 0; i < partitionStates.length; i++)
			result &= updatePartitionState(unitId, i + 1, partitionStates[i]);
		return result;
	}

	private boolean updatePartitionState(long unitId, int number, PartitionState state) {
		ContentValues values = new ContentValues();
		values.put("state", state != null ? state.ordinal() : null);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("partition", values, where, null) > 0;
	}

	/**
	 * True if at least one partition row of the unit was changed.
	 */
	public boolean clearPartitionStates(long unitId) {
		ContentValues values = new ContentValues();
		values.put("state", (Integer) null);
		String where = "unit_id=" + unitId;
		return db.update("partition", values, where, null) > 0;
	}

	/**
	 * One entry per partition row, null for a row without state; index i matches partition number
	 * i + 1 only when SQLite returns the rows in number order.
	 */
	public PartitionState[] getPartitionStates(long unitId) {
		Cursor cursor = db.query("partition", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<PartitionState> list = new ArrayList<PartitionState>();
			while(cursor.moveToNext())
				list.add(readPartitionState(cursor));
			return list.toArray(new PartitionState[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	private PartitionState readPartitionState(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("state");
		return cursor.isNull(col) ? null : PartitionState.fromInt(cursor.getInt(col));
	}

	// Другие операции с таблицей partition

	public boolean setPartitionName(long unitId, int number, String name) {
		// A null or empty name is rejected without touching the database and gives false;
		// otherwise the result says whether a row with this unit_id and number was updated.
		boolean result = false;
		if(TextUtils.isEmpty(name) == false) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			String where = "unit_id=" + unitId + " AND " +
				"number=" + number;
			if(db.update("partition", values, where, null) > 0)
				result = true;
		}
		return result;
	}

	public Partition[] getPartitions(long unitId) {
		Cursor cursor = db.query("partition", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<Partition> list = new ArrayList<Partition>();
			while(cursor.moveToNext())
				list.add(readPartition(cursor));
			return list.toArray(new Partition[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	private Partition readPartition(Cursor cursor) {
		int number = getIntColumn(cursor, "number");
		String name = getStringColumn(cursor, "name");
		boolean hidden = getBooleanColumn(cursor, "hidden");
		PartitionState state = readPartitionState(cursor);
		return new Partition(number, name, hidden, state);
	}

	/**
	 * This getter has no null result: a missing partition row, or no cursor, throws
	 * IllegalStateException, so callers must pass an existing number.
	 */
	public boolean isPartitionHidden(long unitId, int number) {
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		Cursor cursor = db.query("partition", null, where, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst())
				return getBooleanColumn(cursor, "hidden");
			throw new IllegalStateException();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * visiblePartitions[i] applies to partition i + 1. Entries beyond the existing rows make the
	 * result false.
	 */
	public boolean setPartitionsHidden(long unitId, boolean[] visiblePartitions) {
		boolean result = true;
		for(int i = 0; i < visiblePartitions.length; i++)
			result &= updatePartitionHidden(unitId, i + 1, visiblePartitions[i]);
		return result;
	}

	/**
	 * The flag means visible, so it is stored inverted: visible true writes hidden 0.
	 */
	private boolean updatePartitionHidden(long unitId, int number, boolean visible) {
		ContentValues values = new ContentValues();
		values.put("hidden", !visible);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("partition", values, where, null) > 0;
	}

	// Операции с таблицей output

	private void insertDefaultOutputs(long unitId) {
		// Creates 7 outputs: numbers 1 and 2 are relays named relay 1 and relay 2, and numbers 3
		// to 7 are plain outputs whose shown index restarts at 1 via i - 2, so output number 5
		// gets the output label and 3. All start visible, with NULL state and the relay or output
		// on/off descriptions.
		for(int i = 1; i <= 2; i++) {
			String name = String.format("%s %d", context.getString(R.string.relay), i);
			String onStateDescription = context.getString(R.string.relay_on_description);
			String offStateDescription = context.getString(R.string.relay_off_description);
			insertOutput(unitId, new Output(i, name, true, false, onStateDescription, offStateDescription, null));
		}
		for(int i = 3; i <= 7; i++) {
			String name = String.format("%s %d", context.getString(R.string.output), i - 2);
			String onStateDescription = context.getString(R.string.output_on_description);
			String offStateDescription = context.getString(R.string.output_off_description);
			insertOutput(unitId, new Output(i, name, false, false, onStateDescription, offStateDescription, null));
		}
	}

	/**
	 * The nullable Boolean state is stored as NULL, 1 or 0; relay marks numbers 1 and 2 in the
	 * default set.
	 */
	private long insertOutput(long unitId, Output output) {
		ContentValues values = new ContentValues();
		values.put("number", output.getNumber());
		values.put("name", output.getName());
		values.put("relay", output.isRelay());
		values.put("hidden", output.isHidden());
		values.put("on_state_description", output.getOnStateDescription());
		values.put("off_state_description", output.getOffStateDescription());
		values.put("state", output.getState());
		values.put("unit_id", unitId);
		return db.insert("output", null, values);
	}

	/**
	 * visibleOutputs[i] applies to output i + 1 and is stored inverted as hidden.
	 */
	public boolean setOutputsHidden(long unitId, boolean[] visibleOutputs) {
		boolean result = true;
		for(int i = 0; i < visibleOutputs.length; i++)
			result &= updateOutputHidden(unitId, i + 1, visibleOutputs[i]);
		return result;
	}

	/**
	 * Same inversion as for partitions: visible true stores hidden as false.
	 */
	private boolean updateOutputHidden(long unitId, int number, boolean visible) {
		ContentValues values = new ContentValues();
		values.put("hidden", !visible);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("output", values, where, null) > 0;
	}

	/**
	 * outputState[i] goes to output number i + 1 and a null element writes NULL; every element is
	 * attempted and the result is true only if each number matched a row.
	 */
	public boolean setOutputStates(long unitId, Boolean[] outputState) {
		boolean result = true;
		for(int i = 0; i < outputState.length; i++)
			result &= updateOutputState(unitId, i + 1, outputState[i]);
		return result;
	}

	private boolean updateOutputState(long unitId, int number, Boolean state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("output", values, where, null) > 0;
	}

	/**
	 * True if at least one output row of the unit was changed.
	 */
	public boolean clearOutputStates(long unitId) {
		ContentValues values = new ContentValues();
		values.put("state", (Boolean) null);
		String where = "unit_id=" + unitId;
		return db.update("output", values, where, null) > 0;
	}

	/**
	 * One possibly null Boolean per output row of the unit, in the order SQLite returns the rows.
	 */
	public Boolean[] getOutputStates(long unitId) {
		Cursor cursor = db.query("output", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<Boolean> list = new ArrayList<Boolean>();
			while(cursor.moveToNext())
				list.add(readOutputState(cursor));
			return list.toArray(new Boolean[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	private Boolean readOutputState(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("state");
		return cursor.isNull(col) ? null : DeviceUtils.isOn(cursor.getInt(col));
	}

	// Другие операции с таблицей output

	public boolean setOutputLabels(long unitId, int number, String name, String onStateDescription, String offStateDescription) {
		// Name and both state descriptions must all be non-empty, or nothing is written and false
		// is returned; relay, hidden and state are left as they are.
		boolean result = false;
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(onStateDescription) && !TextUtils.isEmpty(offStateDescription)) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("on_state_description", onStateDescription);
			values.put("off_state_description", offStateDescription);
			String where = "unit_id=" + unitId + " AND " +
				"number=" + number;
			if(db.update("output", values, where, null) > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Changes only the name, with the same empty-name check as setPartitionName.
	 */
	public boolean setOutputName(long unitId, int number, String name) {
		boolean result = false;
		if(TextUtils.isEmpty(name) == false) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			String where = "unit_id=" + unitId + " AND " +
				"number=" + number;
			if(db.update("output", values, where, null) > 0)
				result = true;
		}
		return result;
	}

	public Output[] getOutputs(long unitId) {
		Cursor cursor = db.query("output", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<Output> list = new ArrayList<Output>();
			while(cursor.moveToNext())
				list.add(readOutput(cursor));
			return list.toArray(new Output[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Throws IllegalStateException when the output row does not exist, instead of returning null.
	 */
	public Output getOutput(long unitId, int number) {
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		Cursor cursor = db.query("output", null, where, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst())
				return readOutput(cursor);
			throw new IllegalStateException();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * state is read through readOutputState, so a NULL column becomes a null Boolean rather than
	 * false.
	 */
	private Output readOutput(Cursor cursor) {
		int number = getIntColumn(cursor, "number");
		String name = getStringColumn(cursor, "name");
		boolean relay = getBooleanColumn(cursor, "relay");
		boolean hidden = getBooleanColumn(cursor, "hidden");
		String onStateDescription = getStringColumn(cursor, "on_state_description");
		String offStateDescription = getStringColumn(cursor, "off_state_description");
		Boolean state = readOutputState(cursor);
		return new Output(number, name, relay, hidden, onStateDescription, offStateDescription, state);
	}

	// Операции с таблицей sensor

	public long insertSensor(Sensor sensor) {
		// Sensor rows carry no unit_id; inputs point at them through sensor_id. Returns the new
		// row id, or -1 from insert on failure.
		ContentValues values = new ContentValues();
		values.put("name", sensor.getName());
		values.put("expr", sensor.getExpr());
		values.put("precision", sensor.getPrecision());
		values.put("unit", sensor.getUnit());
		return db.insert("sensor", null, values);
	}

	/**
	 * Null when no sensor has this _id; a NULL precision stays null in the Sensor.
	 */
	public Sensor getSensor(long sensorId) {
		Cursor cursor = db.query("sensor", null, "_id=" + sensorId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst()) {
				String name = getStringColumn(cursor, "name");
				String expr = getStringColumn(cursor, "expr");
				int col = cursor.getColumnIndexOrThrow("precision");
				Integer precision = cursor.isNull(col) ? null : cursor.getInt(col);
				String unit = getStringColumn(cursor, "unit");
				return new Sensor(name, expr, precision, unit);
			}
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Name, expression and unit must all be non-empty; precision is a primitive here, so this path
	 * always stores a number.
	 */
	public boolean updateSensor(long sensorId, String name, String expr, int precision, String unit) {
		boolean result = false;
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(expr) && !TextUtils.isEmpty(unit)) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("expr", expr);
			values.put("precision", precision);
			values.put("unit", unit);
			if(db.update("sensor", values, "_id=" + sensorId, null) > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Returns an open cursor over all sensors in table order; the caller owns it and must close
	 * it.
	 */
	public Cursor querySensors() {
		return db.query("sensor", null, null, null, null, null, null);
	}

	/**
	 * True if a row was removed; inputs whose sensor_id holds this id are not changed by this
	 * method.
	 */
	public boolean deleteSensor(long sensorId) {
		return db.delete("sensor", "_id=" + sensorId, null) > 0;
	}

	/**
	 * Same lookup pattern as findUnitId: the value is bound, the first match wins and -1 means
	 * absent.
	 */
	public long getSensorIdByName(String name) {
		Cursor cursor = db.query("sensor", null, "name=?", new String[] { String.valueOf(name) }, null, null, null);
		if(cursor == null)
			return -1;
		try {
			if(cursor.moveToFirst())
				return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			return -1;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	// Операции с таблицей input

	private void insertDefaultInputs(long unitId) {
		// Creates 16 inputs numbered 1 to 16, all digital and visible, without state or sensor;
		// the two descriptions are read once and shared by every input.
		String activeStateDescription = context.getString(R.string.input_active_description);
		String passiveStateDescription = context.getString(R.string.input_passive_description);
		for(int i = 1; i <= 16; i++) {
			String name = String.format("%s %d", context.getString(R.string.input), i);
			insertInput(unitId, new Input(i, name, false, false, activeStateDescription, passiveStateDescription, null, null));
		}
	}

	/**
	 * An InputState is flattened into the active and voltage columns; a null state writes NULL to
	 * both, which readInputState reads back as null.
	 */
	private long insertInput(long unitId, Input input) {
		ContentValues values = new ContentValues();
		values.put("number", input.getNumber());
		values.put("name", input.getName());
		values.put("analog", input.isAnalog());
		values.put("hidden", input.isHidden());
		values.put("active_state_description", input.getActiveStateDescription());
		values.put("passive_state_description", input.getPassiveStateDescription());
		Boolean active = null;
		Double voltage = null;
		InputState inputState = input.getState();
		if(inputState != null) {
			active = inputState.isActive();
			voltage = inputState.getVoltage();
		}
		values.put("active", active);
		values.put("voltage", voltage);
		values.put("sensor_id", input.getSensorId());
		values.put("unit_id", unitId);
		return db.insert("input", null, values);
	}

	/**
	 * visibleInputs[i] applies to input i + 1 and is stored inverted as hidden.
	 */
	public boolean setInputsHidden(long unitId, boolean[] visibleInputs) {
		boolean result = true;
		for(int i = 0; i < visibleInputs.length; i++)
			result &= updateInputHidden(unitId, i + 1, visibleInputs[i]);
		return result;
	}

	/**
	 * Public, unlike the partition and output versions; stores the inverted visible flag.
	 */
	public boolean updateInputHidden(long unitId, int number, boolean visible) {
		ContentValues values = new ContentValues();
		values.put("hidden", !visible);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("input", values, where, null) > 0;
	}

	/**
	 * states[i] goes to input number i + 1, with the same every-element-attempted, all-must-match
	 * result as setOutputStates.
	 */
	public boolean setInputStates(long unitId, InputState[] states) {
		boolean result = true;
		for(int i = 0; i < states.length; i++)
			result &= updateInputState(unitId, i + 1, states[i]);
		return result;
	}

	private boolean updateInputState(long unitId, int number, InputState state) {
		Boolean active = null;
		Double voltage = null;
		if(state != null) {
			active = state.isActive();
			voltage = state.getVoltage();
		}
		ContentValues values = new ContentValues();
		values.put("active", active);
		values.put("voltage", voltage);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("input", values, where, null) > 0;
	}

	/**
	 * Clears both state columns of every input of the unit; true if at least one row changed.
	 */
	public boolean clearInputStates(long unitId) {
		ContentValues values = new ContentValues();
		values.put("active", (Boolean) null);
		values.put("voltage", (Double) null);
		String where = "unit_id=" + unitId;
		return db.update("input", values, where, null) > 0;
	}

	public InputState[] getInputStates(long unitId) {
		Cursor cursor = db.query("input", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<InputState> list = new ArrayList<InputState>();
			while(cursor.moveToNext())
				list.add(readInputState(cursor));
			return list.toArray(new InputState[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns an InputState only when both active and voltage are non-NULL. Example: active 1 with
	 * voltage NULL yields null, the same as an input that never had a state.
	 */
	private InputState readInputState(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("active");
		if(!cursor.isNull(col)) {
			boolean active = DeviceUtils.isActive(cursor.getInt(col));
			col = cursor.getColumnIndexOrThrow("voltage");
			if(!cursor.isNull(col)) {
				double voltage = cursor.getDouble(col);
				return new InputState(active, voltage);
			}
		}
		return null;
	}

	// Другие операции с таблицей input

	public boolean updateInput(long unitId, int number, String name, String activeStateDescription, String passiveStateDescription, boolean analog, Long sensorId) {
		// sensor_id is written only when analog is true, so turning analog off keeps whatever
		// sensor_id the row held, and an analog input with a null sensorId stores NULL. All three
		// text fields must be non-empty, otherwise false is returned without a write.
		boolean result = false;
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(activeStateDescription) && !TextUtils.isEmpty(passiveStateDescription)) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("active_state_description", activeStateDescription);
			values.put("passive_state_description", passiveStateDescription);
			values.put("analog", analog);
			if(analog)
				values.put("sensor_id", sensorId);
			String where = "unit_id=" + unitId + " AND " +
				"number=" + number;
			if(db.update("input", values, where, null) > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Same checks and text updates as updateInput, but analog and sensor_id are left untouched.
	 */
	public boolean setInputDescriptions(long unitId, int number, String name, String activeStateDescription, String passiveStateDescription) {
		boolean result = false;
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(activeStateDescription) && !TextUtils.isEmpty(passiveStateDescription)) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("active_state_description", activeStateDescription);
			values.put("passive_state_description", passiveStateDescription);
			String where = "unit_id=" + unitId + " AND " +
				"number=" + number;
			if(db.update("input", values, where, null) > 0)
				result = true;
		}
		return result;
	}

	public Input[] getInputs(long unitId) {
		Cursor cursor = db.query("input", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<Input> list = new ArrayList<Input>();
			while(cursor.moveToNext())
				list.add(readInput(cursor));
			return list.toArray(new Input[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Throws IllegalStateException when the input does not exist.
	 */
	public Input getInput(long unitId, int number) {
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		Cursor cursor = db.query("input", null, where, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst())
				return readInput(cursor);
			throw new IllegalStateException();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	private Input readInput(Cursor cursor) {
		int number = getIntColumn(cursor, "number");
		String name = getStringColumn(cursor, "name");
		boolean analog = getBooleanColumn(cursor, "analog");
		boolean hidden = getBooleanColumn(cursor, "hidden");
		String activeStateDescription = getStringColumn(cursor, "active_state_description");
		String passiveStateDescription = getStringColumn(cursor, "passive_state_description");
		InputState state = readInputState(cursor);
		Long sensorId = readSensorId(cursor);
		return new Input(number, name, analog, hidden, activeStateDescription, passiveStateDescription, state, sensorId);
	}

	/**
	 * Like isPartitionHidden, a missing input row throws IllegalStateException rather than
	 * returning a default.
	 */
	public boolean isInputHidden(long unitId, int number) {
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		Cursor cursor = db.query("input", null, where, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst())
				return getBooleanColumn(cursor, "hidden");
			throw new IllegalStateException();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * A NULL sensor_id gives null, meaning no sensor is linked; otherwise the stored id is
	 * returned.
	 */
	private Long readSensorId(Cursor cursor) {
		int col = cursor.getColumnIndex("sensor_id");
		return cursor.isNull(col) ? null : cursor.getLong(col);
	}

	// операции с таблицей profile

	private void insertDefaultProfiles(long unitId) {
		// Creates 8 profiles numbered 1 to 8, visible and not applied.
		for(int i = 1; i <= 8; i++) {
			String name = String.format("%s %d", context.getString(R.string.profile), i);
			insertProfile(unitId, new Profile(i, name, false, false));
		}
	}

	private long insertProfile(long unitId, Profile profile) {
		ContentValues values = new ContentValues();
		values.put("number", profile.getNumber());
		values.put("name", profile.getName());
		values.put("hidden", profile.isHidden());
		values.put("applied", profile.isApplied());
		values.put("unit_id", unitId);
		return db.insert("profile", null, values);
	}

	public Profile[] getProfiles(long unitId) {
		Cursor cursor = db.query("profile", null, "unit_id=" + unitId, null, null, null, null);
		if(cursor == null)
			return null;
		try {
			ArrayList<Profile> list = new ArrayList<Profile>();
			while(cursor.moveToNext())
				list.add(readProfile(cursor));
			return list.toArray(new Profile[list.size()]);
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	/**
	 * Throws IllegalStateException when no profile has this number for the unit.
	 */
	public Profile getProfile(long unitId, int number) {
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		Cursor cursor = db.query("profile", null, where, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst())
				return readProfile(cursor);
			throw new IllegalStateException();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	private Profile readProfile(Cursor cursor) {
		int number = getIntColumn(cursor, "number");
		String name = getStringColumn(cursor, "name");
		boolean hidden = getBooleanColumn(cursor, "hidden");
		boolean applied = getBooleanColumn(cursor, "applied");
		return new Profile(number, name, hidden, applied);
	}

	/**
	 * visibleProfiles[i] applies to profile i + 1 and is stored inverted as hidden.
	 */
	public boolean setProfilesHidden(long unitId, boolean[] visibleProfiles) {
		boolean result = true;
		for(int i = 0; i < visibleProfiles.length; i++)
			result &= updateProfileHidden(unitId, i + 1, visibleProfiles[i]);
		return result;
	}

	public boolean updateProfileHidden(long unitId, int number, boolean visible) {
		ContentValues values = new ContentValues();
		values.put("hidden", !visible);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("profile", values, where, null) > 0;
	}

	/**
	 * Resets applied for every profile of the unit; applyProfile sets only one row, so calling
	 * this first is what leaves a single profile marked applied.
	 */
	public boolean clearProfilesApplied(long unitId) {
		ContentValues values = new ContentValues();
		values.put("applied", false);
		String where = "unit_id=" + unitId;
		return db.update("profile", values, where, null) > 0;
	}

	/**
	 * Marks one profile applied without clearing the others; see clearProfilesApplied for the
	 * needed order.
	 */
	public boolean applyProfile(long unitId, int number) {
		ContentValues values = new ContentValues();
		values.put("applied", true);
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		return db.update("profile", values, where, null) > 0;
	}

	// Другие операции с таблицей profile

	public boolean setProfileName(long unitId, int number, String name) {
		boolean result = false;
		if(TextUtils.isEmpty(name) == false) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			String where = "unit_id=" + unitId + " AND " +
				"number=" + number;
			if(db.update("profile", values, where, null) > 0)
				result = true;
		}
		return result;
	}

	public boolean isProfileHidden(long unitId, int number) {
		String where = "unit_id=" + unitId + " AND " +
			"number=" + number;
		Cursor cursor = db.query("profile", null, where, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst())
				return getBooleanColumn(cursor, "hidden");
			throw new IllegalStateException();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	// Операции с таблицей event

	public long insertEvent(long unitId, Event event) {
		// Every event column is written for every event, with neutral values where the subclass
		// has no such field: non-input events get NULL input_number and false partition links,
		// non-partition events NULL source fields, and so on. type and active_alarm come from the
		// static Event helpers.
		ContentValues values = new ContentValues();
		values.put("sent_time", event.getSentTime());
		values.put("received_time", event.getReceivedTime());
		values.put("type", Event.getType(event));
		values.put("active_alarm", Event.isActiveAlarm(event));
		DeliveryType deliveryType = event.getDeliveryType();
		values.put("delivery_type", deliveryType != null ? deliveryType.ordinal() : null);
		if(event instanceof InputEvent) {
			InputEvent inputEvent = (InputEvent) event;
			values.put("input_number", inputEvent.getInputNumber());
			// Array indexes 0 to 3 hold partitions 1 to 4, so the array needs at least 4 entries
			// or this throws ArrayIndexOutOfBoundsException.
			boolean[] partitionLinks = inputEvent.getPartitionLinks();
			values.put("partition1_link", partitionLinks[0]);
			values.put("partition2_link", partitionLinks[1]);
			values.put("partition3_link", partitionLinks[2]);
			values.put("partition4_link", partitionLinks[3]);
		} else {
			values.put("input_number", (Integer) null);
			values.put("partition1_link", false);
			values.put("partition2_link", false);
			values.put("partition3_link", false);
			values.put("partition4_link", false);
		}
		if(event instanceof PartitionEvent) {
			PartitionEvent partitionEvent = (PartitionEvent) event;
			values.put("partition_number", partitionEvent.getPartitionNumber());
			// ordinal() is called on the source type directly, so a null source type throws
			// NullPointerException here.
			values.put("source_type", partitionEvent.getSourceType().ordinal());
			values.put("source", partitionEvent.getSource());
		} else {
			values.put("partition_number", (Integer) null);
			values.put("source_type", (Integer) null);
			values.put("source", (String) null);
		}
		if(event instanceof ProfileAppliedEvent)
			values.put("profile_number", ((ProfileAppliedEvent) event).getProfileNumber());
		else
			values.put("profile_number", (Integer) null);
		if(event instanceof UserPhoneEvent)
			values.put("user_phone", ((UserPhoneEvent) event).getUserPhone());
		else
			values.put("user_phone", (String) null);
		if(event instanceof ExtErrorEvent)
			values.put("ext_error_code", ((ExtErrorEvent) event).getExtErrorCode());
		else
			values.put("ext_error_code", (Integer) null);
		values.put("unit_id", unitId);
		return db.insert("event", null, values);
	}

	/**
	 * True if at least one event of the unit was removed.
	 */
	public boolean deleteUnitEvents(long unitId) {
		return db.delete("event", "unit_id=" + unitId, null) > 0;
	}

	/**
	 * Removes rows with sent_time strictly below time, for all units, and returns how many were
	 * deleted.
	 */
	public int deleteEventsBefore(long time) {
		return db.delete("event", "sent_time<" + time, null);
	}

	/**
	 * Base of every event selection below; the other filters append to it.
	 */
	private String unitFilter(long unitId) {
		return "unit_id=" + unitId;
	}

	/**
	 * Example: typeFilter(5, 3) gives unit_id=5 AND type=3.
	 */
	private String typeFilter(long unitId, int type) {
		return unitFilter(unitId) + " AND " +
			"type=" + type;
	}

	/**
	 * The parentheses are needed because AND binds tighter than OR: without them, unit_id=5 AND
	 * type=1 OR type=2 would also match type-2 events of every other unit.
	 */
	private String typesFilter(long unitId, int type1, int type2) {
		return unitFilter(unitId) + " AND (" +
			"type=" + type1 + " OR " +
			"type=" + type2 + ")";
	}

	/**
	 * A throwaway InputActiveEvent is built only to get its type code; rows of any other type are
	 * excluded even when they carry the same input_number.
	 */
	private String inputFilter(long unitId, int number) {
		return typeFilter(unitId, Event.getType(new InputActiveEvent())) + " AND " +
			"input_number=" + number;
	}

	private String powerFaultFilter(long unitId) {
		return typeFilter(unitId, Event.getType(new PowerFaultEvent()));
	}

	private String batteryLowFilter(long unitId) {
		return typesFilter(unitId, Event.getType(new BatteryLow1Event()), Event.getType(new BatteryLow2Event()));
	}

	private String alarmFilter(long unitId) {
		return typesFilter(unitId, Event.getType(new PrimaryAlarmEvent()), Event.getType(new SecondaryAlarmEvent()));
	}

	private String balanceLowFilter(long unitId) {
		return typeFilter(unitId, Event.getType(new BalanceLowEvent()));
	}

	private String caseOpenFilter(long unitId) {
		return typeFilter(unitId, Event.getType(new CaseOpenEvent()));
	}

	private String tempFilter(long unitId) {
		return typesFilter(unitId, Event.getType(new TempLowEvent()), Event.getType(new TempHighEvent()));
	}

	/**
	 * Newest sent_time first, and the larger _id first among equal times so the order is fixed;
	 * the caller must close the returned cursor.
	 */
	private Cursor queryEvents(String selection) {
		return db.query("event", null, selection, null, null, null, "sent_time DESC, _id DESC");
	}

	/**
	 * The only event query here that also returns deactivated events.
	 */
	public Cursor getUnitEvents(long unitId) {
		return queryEvents(unitFilter(unitId));
	}

	public Cursor getActiveUnitEvents(long unitId) {
		return queryEvents(unitFilter(unitId) + activeAlarmClause());
	}

	public Cursor getInputEvents(long unitId, int number) {
		return queryEvents(inputFilter(unitId, number) + activeAlarmClause());
	}

	public Cursor getPowerFaultEvents(long unitId) {
		return queryEvents(powerFaultFilter(unitId) + activeAlarmClause());
	}

	public Cursor getBatteryLowEvents(long unitId) {
		return queryEvents(batteryLowFilter(unitId) + activeAlarmClause());
	}

	public Cursor getCaseOpenEvents(long unitId) {
		return queryEvents(caseOpenFilter(unitId) + activeAlarmClause());
	}

	public Cursor getAlarmEvents(long unitId) {
		return queryEvents(alarmFilter(unitId) + activeAlarmClause());
	}

	public Cursor getBalanceLowEvents(long unitId) {
		return queryEvents(balanceLowFilter(unitId) + activeAlarmClause());
	}

	public Cursor getTempEvents(long unitId) {
		return queryEvents(tempFilter(unitId) + activeAlarmClause());
	}

	/**
	 * Event.fromType picks the subclass from the stored type code, and the instanceof checks then
	 * fill only the fields that subclass has, mirroring insertEvent. Partition links are set by
	 * numbers 1 to 4, while insertEvent read them from array indexes 0 to 3.
	 */
	public Event readEvent(Cursor cursor) {
		int type = getIntColumn(cursor, "type");
		Event event = Event.fromType(type);
		event.setId(getLongColumn(cursor, "_id"));
		event.setSentTime(getLongColumn(cursor, "sent_time"));
		event.setReceivedTime(getLongColumn(cursor, "received_time"));
		event.setDeliveryType(readDeliveryType(cursor));
		if(event instanceof InputEvent) {
			InputEvent inputEvent = (InputEvent) event;
			inputEvent.setInputNumber(getIntColumn(cursor, "input_number"));
			inputEvent.setPartitionLink(1, getBooleanColumn(cursor, "partition1_link"));
			inputEvent.setPartitionLink(2, getBooleanColumn(cursor, "partition2_link"));
			inputEvent.setPartitionLink(3, getBooleanColumn(cursor, "partition3_link"));
			inputEvent.setPartitionLink(4, getBooleanColumn(cursor, "partition4_link"));
		}
		if(event instanceof PartitionEvent) {
			PartitionEvent partitionEvent = (PartitionEvent) event;
			int col = cursor.getColumnIndexOrThrow("partition_number");
			// partition_number may be NULL, so it is read through isNull rather than getIntColumn.
			Integer partitionNumber = cursor.isNull(col) ? null : cursor.getInt(col);
			SourceType sourceType = SourceType.fromInt(getIntColumn(cursor, "source_type"));
			String source = getStringColumn(cursor, "source");
			partitionEvent.setPartitionNumber(partitionNumber);
			partitionEvent.setSourceType(sourceType);
			partitionEvent.setSource(source);
		}
		if(event instanceof ProfileAppliedEvent)
			((ProfileAppliedEvent) event).setProfileNumber(getIntColumn(cursor, "profile_number"));
		if(event instanceof UserPhoneEvent)
			((UserPhoneEvent) event).setUserPhone(getStringColumn(cursor, "user_phone"));
		if(event instanceof ExtErrorEvent)
			((ExtErrorEvent) event).setExtErrorCode(getIntColumn(cursor, "ext_error_code"));
		return event;
	}

	private DeliveryType readDeliveryType(Cursor cursor) {
		int col = cursor.getColumnIndexOrThrow("delivery_type");
		return cursor.isNull(col) ? null : DeliveryType.fromInt(cursor.getInt(col));
	}

	/**
	 * Starts with a space and AND, so it can only be appended to a non-empty selection such as
	 * unitFilter.
	 */
	private String activeAlarmClause() {
		return " AND active_alarm=1";
	}

	/**
	 * True as soon as one matching active row exists; only the first move of the cursor is
	 * checked.
	 */
	private boolean hasActiveEvents(String selection) {
		Cursor cursor = db.query("event", null, selection + activeAlarmClause(), null, null, null, null);
		try {
			return cursor != null && cursor.moveToFirst();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	public boolean hasActiveUnitEvents(long unitId) {
		return hasActiveEvents(unitFilter(unitId));
	}

	public boolean hasActiveInputEvents(long unitId, int number) {
		return hasActiveEvents(inputFilter(unitId, number));
	}

	public boolean hasActivePowerFaultEvents(long unitId) {
		return hasActiveEvents(powerFaultFilter(unitId));
	}

	public boolean hasActiveBatteryLowEvents(long unitId) {
		return hasActiveEvents(batteryLowFilter(unitId));
	}

	public boolean hasActiveCaseOpenEvents(long unitId) {
		return hasActiveEvents(caseOpenFilter(unitId));
	}

	public boolean hasActiveAlarmEvents(long unitId) {
		return hasActiveEvents(alarmFilter(unitId));
	}

	public boolean hasActiveBalanceLowEvents(long unitId) {
		return hasActiveEvents(balanceLowFilter(unitId));
	}

	public boolean hasActiveTempEvents(long unitId) {
		return hasActiveEvents(tempFilter(unitId));
	}

	/**
	 * Callers append activeAlarmClause, so only rows that are still active are counted: the result
	 * is true when at least one alarm was switched off. Example: two active and three inactive
	 * matching events change two rows and give true; no active ones give false.
	 */
	private boolean deactivateEvents(String selection) {
		ContentValues values = new ContentValues();
		values.put("active_alarm", false);
		return db.update("event", values, selection, null) > 0;
	}

	public boolean deactivateUnitEvents(long unitId) {
		return deactivateEvents(unitFilter(unitId) + activeAlarmClause());
	}

	public boolean deactivateInputEvents(long unitId, int number) {
		return deactivateEvents(inputFilter(unitId, number) + activeAlarmClause());
	}

	public boolean deactivatePowerFaultEvents(long unitId) {
		return deactivateEvents(powerFaultFilter(unitId) + activeAlarmClause());
	}

	public boolean deactivateBatteryLowEvents(long unitId) {
		return deactivateEvents(batteryLowFilter(unitId) + activeAlarmClause());
	}

	public boolean deactivateCaseOpenEvents(long unitId) {
		return deactivateEvents(caseOpenFilter(unitId) + activeAlarmClause());
	}

	public boolean deactivateAlarmEvents(long unitId) {
		return deactivateEvents(alarmFilter(unitId) + activeAlarmClause());
	}

	public boolean deactivateBalanceLowEvents(long unitId) {
		return deactivateEvents(balanceLowFilter(unitId) + activeAlarmClause());
	}

	public boolean deactivateTempEvents(long unitId) {
		return deactivateEvents(tempFilter(unitId) + activeAlarmClause());
	}

	/**
	 * Only ProfileAppliedEvent rows are considered, and the latest inserted one by _id is taken
	 * rather than the largest sent_time; null means no such event.
	 */
	public Long getLastEventTime(long unitId) {
		String selection = typeFilter(unitId, Event.getType(new ProfileAppliedEvent()));
		Cursor cursor = db.query("event", new String[] { "sent_time" }, selection, null, null, null, "_id DESC");
		if(cursor == null)
			return null;
		try {
			if(cursor.moveToFirst())
				return getLongColumn(cursor, "sent_time");
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}

	// Операции с таблицей packet_log

	public long insertPacketLog(long unitId, PacketLog packetLog) {
		// Returns the new row id, or -1 from insert on failure.
		ContentValues values = new ContentValues();
		values.put("sent_time", packetLog.getSentTime());
		values.put("data", packetLog.getData());
		values.put("unit_id", unitId);
		return db.insert("packet_log", null, values);
	}

	/**
	 * Newest sent_time first; the caller must close the cursor.
	 */
	public Cursor getPacketLogs(long unitId) {
		return db.query("packet_log", null, "unit_id=" + unitId, null, null, null, "sent_time DESC");
	}

	/**
	 * Removes rows with sent_time strictly below time across all units and returns the count.
	 */
	public int deletePacketLogsBefore(long time) {
		return db.delete("packet_log", "sent_time<" + time, null);
	}

	/**
	 * Reads the current row of a cursor from getPacketLogs; the caller positions the cursor.
	 */
	public PacketLog readPacketLog(Cursor cursor) {
		long sentTime = getLongColumn(cursor, "sent_time");
		byte[] data = getBlobColumn(cursor, "data");
		return new PacketLog(sentTime, data);
	}

	// Вспомогательные методы работы с Cursor

	private String getStringColumn(Cursor cursor, String name) {
		// The helpers below look up the column by name on each call; a name not in the cursor
		// throws IllegalArgumentException.
		int column = cursor.getColumnIndexOrThrow(name);
		return cursor.getString(column);
	}

	private int getIntColumn(Cursor cursor, String name) {
		int column = cursor.getColumnIndexOrThrow(name);
		return cursor.getInt(column);
	}

	private long getLongColumn(Cursor cursor, String name) {
		int column = cursor.getColumnIndexOrThrow(name);
		return cursor.getLong(column);
	}

	/**
	 * Any nonzero stored integer counts as true.
	 */
	private boolean getBooleanColumn(Cursor cursor, String name) {
		return getIntColumn(cursor, name) != 0;
	}

	private byte[] getBlobColumn(Cursor cursor, String name) {
		int column = cursor.getColumnIndexOrThrow(name);
		return cursor.getBlob(column);
	}
}
