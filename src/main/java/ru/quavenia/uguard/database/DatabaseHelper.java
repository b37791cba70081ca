/*
 * Builds and migrates the app's SQLite database through Android's SQLiteOpenHelper. A fresh
 * install gets every table, three seeded sensor rows and the event and packet-log indexes from
 * onCreate. An older database is instead walked forward by onUpgrade through cumulative steps up
 * to version 12. The unit table is the parent: device info, state, partitions, outputs, inputs,
 * profiles, events and packet logs reference it with cascading deletes. onOpen enables foreign-key
 * enforcement so those cascades take effect, and the private helpers rewrite existing rows per
 * unit or per event during migration.
 */
package ru.quavenia.uguard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.event.Event;
import ru.quavenia.uguard.util.Notifications;

class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept only for migration work: reading the localized profile label and showing the reset
     * notice.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        // Schema version 12 must equal the highest step handled in onUpgrade. Raising it needs
        // both a matching change in onCreate and a new upgrade block.
        super(context, "uGuard.db", null, 12);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate must yield the same schema as running every upgrade step from version 1, so a
        // new column has to be added both here and in onUpgrade.
        db.execSQL("CREATE TABLE unit (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, phone TEXT NOT NULL, device_type INTEGER, password TEXT, user_name TEXT, user_password TEXT, host TEXT, incoming_call_action INTEGER, last_request_type INTEGER);");
        db.execSQL("CREATE TABLE unit_device_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_type TEXT, device_modification TEXT, hardware_version TEXT, firmware_version TEXT, boot_loader_version TEXT, firmware_build_date TEXT, country_code TEXT, hardware_id BLOB, imei TEXT, unit_id INTEGER UNIQUE, version_code INTEGER, user_phone TEXT, user_phone_set INTEGER, inputs_count INTEGER, partitions_count INTEGER, ext_board TEXT, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE unit_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, case_open INTEGER, power_supply_normal INTEGER, power_supply_voltage REAL, battery_state INTEGER, battery_charge INTEGER, temp INTEGER, balance_valid INTEGER, balance REAL, unit_id INTEGER UNIQUE, timestamp INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE partition (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER NOT NULL, name TEXT NOT NULL, hidden INTEGER NOT NULL, state INTEGER, unit_id INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE output (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER NOT NULL, name TEXT NOT NULL, relay INTEGER NOT NULL, hidden INTEGER NOT NULL, on_state_description TEXT NOT NULL, off_state_description TEXT NOT NULL, state INTEGER, unit_id INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE sensor (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, expr TEXT NOT NULL, unit TEXT NOT NULL, precision INTEGER);");
        // Sensors are seeded before the input table is created, since input rows may reference
        // sensor ids.
        insertDefaultSensors(db);
        db.execSQL("CREATE TABLE input (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER NOT NULL, name TEXT NOT NULL, analog INTEGER NOT NULL, hidden INTEGER NOT NULL, active_state_description TEXT NOT NULL, passive_state_description TEXT NOT NULL, active INTEGER, voltage REAL, sensor_id INTEGER, unit_id INTEGER, FOREIGN KEY(sensor_id) REFERENCES sensor(_id) ON DELETE SET NULL ON UPDATE CASCADE, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER NOT NULL, name TEXT NOT NULL, hidden INTEGER NOT NULL, applied INTEGER NOT NULL, unit_id INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, sent_time INTEGER NOT NULL, received_time INTEGER NOT NULL, type INTEGER NOT NULL, input_number INTEGER, partition1_link INTEGER NOT NULL, partition2_link INTEGER NOT NULL, partition3_link INTEGER NOT NULL, partition4_link INTEGER NOT NULL, partition_number INTEGER, source_type INTEGER, source TEXT, unit_id INTEGER, profile_number INTEGER, active_alarm INTEGER, user_phone TEXT, delivery_type INTEGER, ext_error_code INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        db.execSQL("CREATE TABLE packet_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, sent_time INTEGER NOT NULL, data BLOB NOT NULL, unit_id INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        // Indexes are built last because they need the event and packet_log tables to exist.
        createIndexes(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Blocks are independent ifs, not else-ifs, so every step above the old version runs in
        // order. For example, oldVersion 5 runs the steps for 6 through 12.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE unit_state ADD COLUMN timestamp INTEGER");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE unit_device_info ADD COLUMN version_code INTEGER");
            // Runs after version_code is added because clearDeviceInfo writes that column. The
            // notice appears only if at least one unit had all three clears update a row.
            if (resetUnits(db)) {
                Notifications.showResetNotice(context);
            }
            db.execSQL("ALTER TABLE event ADD COLUMN profile_number INTEGER");
            // The new profile table is created and then immediately filled with eight profiles for
            // each existing unit.
            db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER NOT NULL, name TEXT NOT NULL, hidden INTEGER NOT NULL, applied INTEGER NOT NULL, unit_id INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
            createDefaultProfiles(db);
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE event ADD COLUMN active_alarm INTEGER");
            // Backfills the new column for events stored before it existed.
            updateEventActiveAlarm(db);
        }
        if (oldVersion < 5) {
            db.execSQL("CREATE TABLE packet_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, sent_time INTEGER NOT NULL, data BLOB NOT NULL, unit_id INTEGER, FOREIGN KEY(unit_id) REFERENCES unit(_id) ON DELETE CASCADE ON UPDATE CASCADE);");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE unit ADD COLUMN password TEXT");
            db.execSQL("ALTER TABLE unit_device_info ADD COLUMN user_phone TEXT");
            db.execSQL("ALTER TABLE unit_device_info ADD COLUMN user_phone_set INTEGER");
            db.execSQL("ALTER TABLE event ADD COLUMN user_phone TEXT");
        }
        if (oldVersion < 7) {
            // Fresh installs already get these indexes from onCreate. CREATE INDEX has no IF NOT
            // EXISTS, so it must run at most once per database.
            createIndexes(db);
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE sensor ADD COLUMN precision INTEGER");
        }
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE unit ADD COLUMN user_name TEXT");
            db.execSQL("ALTER TABLE unit ADD COLUMN user_password TEXT");
            db.execSQL("ALTER TABLE unit ADD COLUMN host TEXT");
            db.execSQL("ALTER TABLE unit ADD COLUMN incoming_call_action INTEGER");
            db.execSQL("ALTER TABLE unit ADD COLUMN last_request_type INTEGER");
        }
        if (oldVersion < 10) {
            db.execSQL("ALTER TABLE event ADD COLUMN delivery_type INTEGER");
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE event ADD COLUMN ext_error_code INTEGER");
        }
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE unit_device_info ADD COLUMN inputs_count INTEGER");
            db.execSQL("ALTER TABLE unit_device_info ADD COLUMN partitions_count INTEGER");
            db.execSQL("ALTER TABLE unit_device_info ADD COLUMN ext_board TEXT");
            // onCreate seeds this same RTD-04 row through insertDefaultSensors, so these values
            // must stay identical to that copy.
            ContentValues values = new ContentValues();
            values.put("name", "RTD-04");
            values.put("expr", "-3.03641 * U^3 + 25.5916 * U^2 - 87.9556 * U + 120.641");
            values.put("unit", "°C");
            values.put("precision", 2);
            db.insert("sensor", null, values);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign-key enforcement is a per-connection setting. It is set on every writable open;
        // otherwise the CASCADE and SET NULL clauses would be ignored.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * One ContentValues object is reused; each put overwrites its key, so every insert carries
     * only the current sensor's values.
     */
    private void insertDefaultSensors(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", "RTD-02");
        values.put("expr", "(U / 3 - 0.5) / 0.01");
        values.put("unit", "°C");
        values.put("precision", 2);
        db.insert("sensor", null, values);
        values.put("name", "RTD-03");
        values.put("expr", "(U / 5 - 0.5) / 0.01");
        values.put("unit", "°C");
        values.put("precision", 2);
        db.insert("sensor", null, values);
        values.put("name", "RTD-04");
        values.put("expr", "-3.03641 * U^3 + 25.5916 * U^2 - 87.9556 * U + 120.641");
        values.put("unit", "°C");
        values.put("precision", 2);
        db.insert("sensor", null, values);
    }

    private void createIndexes(SQLiteDatabase db) {
        db.execSQL(createIndexSql("idx_event_unit_id", "event", "unit_id"));
        db.execSQL(createIndexSql("idx_event_sent_time", "event", "sent_time"));
        db.execSQL(createIndexSql("idx_packet_log_unit_id", "packet_log", "unit_id"));
        db.execSQL(createIndexSql("idx_packet_log_sent_time", "packet_log", "sent_time"));
    }

    private String createIndexSql(String name, String table, String columns) {
        // Builds a plain CREATE INDEX statement. It fails if the index already exists.
        return String.format("CREATE INDEX %s ON %s (%s)", name, table, columns);
    }

    private Cursor queryUnitIds(SQLiteDatabase db) {
        // With no selection the query returns the _id of every unit row.
        return db.query("unit", new String[]{"_id"}, null, null, null, null, null);
    }

    private void createDefaultProfiles(SQLiteDatabase db) {
        Cursor c = queryUnitIds(db);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long unitId = c.getLong(c.getColumnIndexOrThrow("_id"));
                    // Creates profiles numbered 1 to 8, each named as the localized label plus the
                    // number, hidden and not applied (booleans stored as 0).
                    for (int i = 1; i <= 8; ++i) {
                        String name = String.format("%s %d", context.getString(R.string.profile), i);
                        ContentValues values = new ContentValues();
                        values.put("number", i);
                        values.put("name", name);
                        values.put("hidden", false);
                        values.put("applied", false);
                        values.put("unit_id", unitId);
                        db.insert("profile", null, values);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private boolean resetUnits(SQLiteDatabase db) {
        boolean res = false;
        Cursor c = queryUnitIds(db);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long unitId = c.getLong(c.getColumnIndexOrThrow("_id"));
                    // |= keeps the result true once any unit resets successfully, and the loop
                    // still visits every unit.
                    res |= resetUnitData(db, unitId);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return res;
    }

    private boolean resetUnitData(SQLiteDatabase db, long unitId) {
        // && short-circuits. If a unit has no unit_device_info row, clearDeviceInfo returns false,
        // so that unit's device_type and state timestamp are left untouched and it contributes
        // false.
        return clearDeviceInfo(db, unitId) && clearUnitDeviceType(db, unitId) && clearUnitStateTimestamp(db, unitId);
    }

    private boolean clearDeviceInfo(SQLiteDatabase db, long unitId) {
        ContentValues values = new ContentValues();
        values.put("device_type", (String) null);
        values.put("device_modification", (String) null);
        values.put("hardware_version", (String) null);
        values.put("firmware_version", (String) null);
        values.put("boot_loader_version", (String) null);
        values.put("firmware_build_date", (String) null);
        values.put("country_code", (String) null);
        values.put("hardware_id", (byte[]) null);
        values.put("imei", (String) null);
        values.put("version_code", (Integer) null);
        // Returns true when a row was updated. unit_id is UNIQUE in this table, so at most one row
        // matches.
        return db.update("unit_device_info", values, "unit_id=" + unitId, null) > 0;
    }

    private boolean clearUnitDeviceType(SQLiteDatabase db, long unitId) {
        ContentValues values = new ContentValues();
        values.put("device_type", (Integer) null);
        return db.update("unit", values, "_id=" + unitId, null) > 0;
    }

    private boolean clearUnitStateTimestamp(SQLiteDatabase db, long unitId) {
        ContentValues values = new ContentValues();
        values.put("timestamp", (Long) null);
        // Clearing the timestamp is the last step and only happens when both earlier clears
        // updated a row.
        return db.update("unit_state", values, "unit_id=" + unitId, null) > 0;
    }

    private Cursor queryEvents(SQLiteDatabase db) {
        // Selects every column of every event, though only type and _id are read.
        return db.query("event", null, null, null, null, null, null);
    }

    private void updateEventActiveAlarm(SQLiteDatabase db) {
        Cursor c = queryEvents(db);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    int type = c.getInt(c.getColumnIndexOrThrow("type"));
                    // The stored type code is converted through Event and classified there as an
                    // active alarm or not.
                    boolean active = Event.isActiveAlarm(Event.fromType(type));
                    long eventId = c.getLong(c.getColumnIndexOrThrow("_id"));
                    ContentValues values = new ContentValues();
                    // The boolean is stored as 1 or 0 in the INTEGER column.
                    values.put("active_alarm", active);
                    // Issues one update per event row, inside the transaction that
                    // SQLiteOpenHelper wraps around onUpgrade.
                    db.update("event", values, "_id=" + eventId, null);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
