/*
 * Tests the sensor list screen, started without a unit id as the unit screen starts it. Sensor
 * names are read from the cursor behind each list row. Stored sensors are read back through the
 * activity's own database object. The add and edit dialogs are filled through their views and
 * saved with the positive button, and the checks cover both the validation errors and the
 * persisted expression, precision and unit. Long presses open the context menu as a dialog, from
 * which clone and remove are picked.
 */
package ru.quavenia.uguard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavenia.uguard.TestData.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.Sensor;

@RunWith(RobolectricTestRunner.class)
public class SensorsActivityTest {
    /**
     * Set in start() before each test, together with the list.
     */
    private SensorsActivity activity;
    private ListView list;

    @Before
    public void start() {
        // as UnitFragmentActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SensorsActivity.class);
        // setup() takes the activity through create, start and resume, so the list is filled
        // before a test reads it.
        activity = Robolectric.buildActivity(SensorsActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Column 1 of each row's cursor holds the sensor name.
        for (int i = 0; i < list.getCount(); i++) names.add(((Cursor) list.getItemAtPosition(i)).getString(1));
        return names;
    }

    private String stored(String name) {
        // The sensor is found by name, then fetched by id.
        Sensor s = activity.database.getSensor(activity.database.getSensorIdByName(name));
        return s.getExpr() + "|" + s.getPrecision() + "|" + s.getUnit();
    }

    private static String field(AlertDialog d, int id, boolean error) {
        TextView v = (TextView) d.findViewById(id);
        // String.valueOf turns a missing error or text into "null", so the comparison fails
        // cleanly instead of throwing.
        return String.valueOf(error ? v.getError() : v.getText());
    }

    /**
     * Precision is a spinner position, not a digit count read from text.
     */
    private static void save(AlertDialog d, String name, String expr, int precision, String unit) {
        ((TextView) d.findViewById(R.id.name)).setText(name);
        ((TextView) d.findViewById(R.id.expr)).setText(expr);
        ((Spinner) d.findViewById(R.id.sensor_precision_values)).setSelection(precision);
        ((TextView) d.findViewById(R.id.sensor_unit)).setText(unit);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog();
    }

    // a long press shows the context menu as a dialog
    private List<String> contextMenu(String name) {
        // The position comes from names(), so the row must be in the current list; indexOf gives
        // -1 if not.
        ListAdapter items = longPress(list, names().indexOf(name)).getListView().getAdapter();
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) entries.add(items.getItem(i).toString());
        return entries;
    }

    private AlertDialog pick(String name, int entry) {
        // The entry is matched by its string resource text, so it works whatever order the menu
        // uses.
        int index = contextMenu(name).indexOf(activity.getString(entry));
        shadowOf(dialog()).clickOnItem(index);
        // The click opens another dialog, and the second dialog() call returns it.
        return dialog();
    }

    @Test
    public void listsAddsAndEditsSensors() {
        // A fresh database already holds these three sensors.
        assertEquals("[RTD-02, RTD-03, RTD-04]", names().toString());
        clickMenu(activity, R.id.add_sensor);
        AlertDialog d = dialog();
        save(d, "Pressure", "U * 2", 0, "bar");
        assertFalse(d.isShowing());
        // A new sensor is added at the end of the list.
        assertEquals("[RTD-02, RTD-03, RTD-04, Pressure]", names().toString());
        assertEquals("U * 2|0|bar", stored("Pressure"));
        // Row 3 is the sensor just added; a plain tap opens it for editing.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        d = dialog();
        assertEquals("Pressure", field(d, R.id.name, false));
        assertEquals(0, ((Spinner) d.findViewById(R.id.sensor_precision_values)).getSelectedItemPosition());
        // Edits in place: the name is unchanged, and the expression and precision (spinner
        // position 2) are replaced.
        save(d, "Pressure", "U * 3", 2, "bar");
        assertEquals("U * 3|2|bar", stored("Pressure"));
    }

    @Test
    public void dialogRefusesBadFieldsAndStaysOpen() {
        clickMenu(activity, R.id.add_sensor);
        AlertDialog d = dialog();
        // Each case is name, expression, the field that must carry the error, and the expected
        // error text.
        Object[][] cases = {
                {"", "U", R.id.name, R.string.empty_field},
                {"A'B", "U", R.id.name, R.string.wrong_name},
                {"RTD-03", "U", R.id.name, R.string.sensor_name_exists},
                {"Level", "U +* 2", R.id.expr, R.string.wrong_expr},
                {"Level", "", R.id.expr, R.string.empty_field},
                {"Level", "10 / U", R.id.expr, R.string.wrong_expr},
        };
        for (Object[] c : cases) {
            // The same open dialog is reused for every case, since a refused save leaves it
            // showing.
            save(d, (String) c[0], (String) c[1], 1, "m");
            // The message names the failing case by its inputs.
            assertEquals(c[0] + "/" + c[1], activity.getString((Integer) c[3]), field(d, (Integer) c[2], true));
            assertTrue(d.isShowing());
        }
        // "10 / (U + 1)" is accepted, while "10 / U" above is refused with wrong_expr.
        save(d, "Level", "10 / (U + 1)", 1, "m");
        assertFalse(d.isShowing());
        assertEquals("10 / (U + 1)|1|m", stored("Level"));
    }

    @Test
    public void clonesOnlyUnderNewNameAndRemovesAfterConfirmation() {
        // These two offer only Clone; RTD-04 below also offers Remove.
        assertEquals("[Clone]", contextMenu("RTD-02").toString());
        assertEquals("[Clone]", contextMenu("RTD-03").toString());
        AlertDialog d = pick("RTD-03", R.string.clone_sensor);
        // The clone dialog comes prefilled with the source's expression, which is reused
        // unchanged.
        String expr = field(d, R.id.expr, false);
        // Keeping the source's name is refused with sensor_name_exists, and the dialog stays open
        // for the next try.
        save(d, "RTD-03", expr, 2, "C");
        assertEquals(activity.getString(R.string.sensor_name_exists), field(d, R.id.name, true));
        save(d, "RTD-03 copy", expr, 2, "C");
        assertEquals("(U / 5 - 0.5) / 0.01|2|C", stored("RTD-03 copy"));
        // The negative button cancels removal: the list keeps 3 sensors plus the copy.
        pick("RTD-04", R.string.remove).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(4, list.getCount());
        pick("RTD-04", R.string.remove).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Collects the dialog left after the confirmed removal before the list is checked.
        dialog();
        assertEquals("[RTD-02, RTD-03, RTD-03 copy]", names().toString());
        assertEquals(activity.getString(R.string.sensor_removed), ShadowToast.getTextOfLatestToast());
    }
}
