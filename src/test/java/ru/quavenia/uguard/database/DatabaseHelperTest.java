/*
 * Checks that upgrading an older uGuard.db yields exactly the schema a fresh install creates. The
 * fresh schema is captured first by opening the database through UnitDao. makeOld then strips the
 * columns, tables and indexes that later versions added, deletes the RTD-04 sensor and sets an
 * older version number. A second UnitDao open runs the upgrade. Both schemas are compared as text
 * listing every table's columns and every index, and queries check the data the upgrade converts
 * or seeds.
 */
package ru.quavenia.uguard.database;

import static org.junit.Assert.*;
import static ru.quavenia.uguard.TestData.notifications;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    // what the steps after version 6 add, then what the steps 2 to 6 add
    private static final String V6 = "idx_event_unit_id idx_event_sent_time idx_packet_log_unit_id"
            + " idx_packet_log_sent_time sensor.precision unit.user_name unit.user_password unit.host"
            + " unit.incoming_call_action unit.last_request_type event.delivery_type event.ext_error_code"
            + " unit_device_info.inputs_count unit_device_info.partitions_count unit_device_info.ext_board";
    private static final String V1 = V6 + " profile packet_log unit_state.timestamp unit_device_info.version_code"
            + " unit_device_info.user_phone unit_device_info.user_phone_set event.profile_number"
            + " event.active_alarm event.user_phone unit.password";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before makeOld changes the file, so it holds the
     * schema of a new install.
     */
    private final String fresh = schema();

    private SQLiteDatabase db() {
        // Opens the same file name the app uses, outside the app's helper, so the version and
        // schema can be changed directly.
        return SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("uGuard.db"), null);
    }

    /**
     * Renders each row as its values, each followed by a space, then a newline. A NULL value
     * appears as the word null, which the expected strings rely on.
     */
    private String query(String sql) {
        SQLiteDatabase db = db();
        StringBuilder sb = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append(' ');
            sb.append('\n');
        }
        c.close();
        db.close();
        return sb.toString();
    }

    // opens the database as the app does, then lists tables (PRAGMA table_info) and indexes
    private String schema() {
        // Opening and closing through UnitDao first creates or upgrades the database.
        new UnitDao(app).open().close();
        StringBuilder sb = new StringBuilder();
        for (String t : query("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name").split("\n"))
            sb.append(t).append(query("PRAGMA table_info(" + t.trim() + ")"));
        return sb + query("SELECT name FROM sqlite_master WHERE type = 'index' ORDER BY name");
    }

    private void makeOld(int version, String added) {
        SQLiteDatabase db = db();
        // An entry with a dot drops that column, one starting with idx drops an index, and
        // anything else drops a table.
        for (String s : added.split(" ")) {
            String[] p = s.split("\\.");
            db.execSQL(p.length > 1 ? "ALTER TABLE " + p[0] + " DROP COLUMN " + p[1]
                    : (s.startsWith("idx") ? "DROP INDEX " : "DROP TABLE ") + s);
        }
        // Removes a seeded sensor row, so the upgrade must add it back.
        db.execSQL("DELETE FROM sensor WHERE name = 'RTD-04'");
        // The lowered version makes the next open run the upgrade from that version.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void version1DatabaseUpgradesToCurrentSchema() {
        makeOld(1, V1);
        SQLiteDatabase db = db();
        // The version 1 rows use the four columns the unit table has at that version.
        db.execSQL("INSERT INTO unit VALUES (1, 'A', '+79001', 2), (2, 'B', '+79002', 2)");
        db.execSQL("INSERT INTO unit_device_info (unit_id, imei) VALUES (1, '352000000000001')");
        db.execSQL("INSERT INTO unit_state (unit_id) VALUES (1)");
        db.execSQL("INSERT INTO event (sent_time, received_time, type, partition1_link, partition2_link,"
                + " partition3_link, partition4_link) VALUES (1, 1, 0, 0, 0, 0, 0), (2, 2, 1, 0, 0, 0, 0)");
        db.close();
        assertEquals(fresh, schema());
        // A unit with stored device info makes the upgrade post a reset notification.
        assertEquals("Device info reset", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Unit 1, which had device info, ends with no device type and no imei; unit 2, which had
        // none, keeps type 2.
        assertEquals("null null \n2 null \n", query("SELECT u.device_type, imei FROM unit u LEFT JOIN unit_device_info i ON u._id = unit_id"));
        // Sixteen profiles are created; max(name) compares the names as text.
        assertEquals("16 Profile 8 \n", query("SELECT count(*), max(name) FROM profile"));
        // RTD-04 comes back with precision 2, while the kept sensors get no precision.
        assertEquals("RTD-02 null \nRTD-03 null \nRTD-04 2 \n", query("SELECT name, precision FROM sensor"));
        // active_alarm is filled from the event type: type 0 gives 0, and type 1 gives 1.
        assertEquals("0 0 \n1 1 \n", query("SELECT type, active_alarm FROM event"));
    }

    @Test
    public void version6DatabaseRunsOnlyTheLaterSteps() {
        // Only the additions made after version 6 are removed, so the upgrade starts from version
        // 6.
        makeOld(6, V6);
        assertEquals(fresh, schema());
        // All three sensors are listed, including RTD-04, which the later steps restore.
        assertEquals("RTD-02 RTD-03 RTD-04 \n", query("SELECT group_concat(name, ' ') FROM sensor"));
    }
}
