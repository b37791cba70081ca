/*
 * Manages sensors, each with a name, a formula in the variable U, a display precision and a unit.
 * The list is a cursor-backed view rebuilt by reloadList; tapping an item goes to
 * SensorItemClickListener, the context menu offers clone and remove, and the options menu offers
 * add. Add, edit and clone open the same dialog, where sensor id -1 stands for a new row, so a
 * clone becomes a new sensor. validateFields checks the dialog fields, and saveSensor inserts or
 * updates by that id.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.model.Sensor;
import ru.quavenia.uguard.util.Dialogs;

public class SensorsActivity extends ActionBarActivity {

    private ListView listView;
    /**
     * Package-visible; open from onCreate to onDestroy.
     */
    UnitDao database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_list);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));

        database = new UnitDao(this);
        database.open();

        setTitle(R.string.sensors);

        // The list loads here; no onResume reload exists, so later changes need an explicit
        // reloadList.
        reloadList();

        registerForContextMenu(listView);

        listView.setOnItemClickListener(new SensorItemClickListener(this));

    }

    /**
     * Закрывает базу данных.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (database != null) database.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sensors_options_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.add_sensor:
                addSensor();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Создает контекстное меню для выбранного датчика.
     * @param menu меню, в котрое добавляем пункты
     * @param v представление (View), для оторого вызывается меню
     * @param menuInfo дополнительная информация для контекстного меню
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo amenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The adapter row id is the sensor id; a sensor not found gets no menu.
        Sensor item = database.getSensor(amenuInfo.id);
        if (item == null) return;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sensor_context_menu, menu);

        String name = item.getName();
        // Sensors named RTD-02 or RTD-03, in any letter case, lose the remove item; clone stays
        // available.
        if (name.equalsIgnoreCase("RTD-02") || name.equalsIgnoreCase("RTD-03")) {
            menu.findItem(R.id.remove_sensor).setVisible(false);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long sensorId = menuInfo.id;
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.clone_sensor:
                cloneSensor(sensorId);
                break;
            case R.id.remove_sensor:
                confirmRemoveSensor(sensorId);
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    final void reloadList() {

        Cursor cursor = database.querySensors();
        startManagingCursor(cursor);

        String[] projection = { "name" };
        int[] viewIds = {android.R.id.text1};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, projection, viewIds);
        // The old adapter's cursor is released only after the new adapter is set, so the list is
        // not left on a closed cursor.
        SimpleCursorAdapter previous = (SimpleCursorAdapter) listView.getAdapter();
        listView.setAdapter(adapter);
        if (previous != null) {
            // Unmanaged before closing so the activity does not requery it later.
            stopManagingCursor(previous.getCursor());
            previous.getCursor().close();
        }

    }

    private void addSensor() {

        // An id of -1 makes saveSensor insert instead of update.
        long sensorId = -1;
        showSensorDialog(sensorId, null, null, null, null);

    }

    /**
     * Запускает диалоговое окно редактирования датчика.
     */
    final void editSensor(long sensorId) {

        // A sensor that no longer exists is ignored.
        Sensor item = database.getSensor(sensorId);
        if (item == null) return;

        showSensorDialog(sensorId, item.getName(), item.getExpr(), item.getPrecision(), item.getUnit());

    }

    private void cloneSensor(long sensorId) {

        Sensor item = database.getSensor(sensorId);
        if (item == null) return;

        // The copy keeps the source's name, which validateName rejects as taken (lookup gives the
        // source id, not -1), so it must be renamed before saving.
        showSensorDialog(-1, item.getName(), item.getExpr(), item.getPrecision(), item.getUnit());

    }

    private void showSensorDialog(long sensorId, String name, String expr, Integer precision, String unit) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_sensor_edit, null);
        EditText editName = (EditText) view.findViewById(R.id.name);
        EditText editExpr = (EditText) view.findViewById(R.id.expr);   // formula
        Spinner editPrecision = (Spinner) view.findViewById(R.id.sensor_precision_values);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.sensor_precision_values, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editPrecision.setAdapter(adapter);
        EditText editUnit = (EditText) view.findViewById(R.id.sensor_unit);

        if (!TextUtils.isEmpty(name)) {
            editName.setText(name);
        }
        if (!TextUtils.isEmpty(expr)) {
            editExpr.setText(expr);
        }
        // The spinner index equals the precision value for 0 to 2.
        int index = toPrecisionIndex(precision);
        editPrecision.setSelection(index);
        if (!TextUtils.isEmpty(unit)) {
            editUnit.setText(unit);
        }

        builder.setView(view);
        builder.setTitle(R.string.sensor);
        builder.setPositiveButton(R.string.save, new SensorNoopListener(this));
        // A null listener just closes the dialog on Cancel.
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(
                new SensorAddDialogListener(this, dialog, sensorId, editName, editExpr, editUnit, editPrecision));

        dialog.show();

    }

    private int toPrecisionIndex(Integer precision) {

        // Example: null, -1 or 5 give index 2; 0, 1 and 2 give themselves.
        return (precision == null || precision < 0 || precision > 2) ? 2 : precision;

    }

    /**
     * All three fields are checked even after an error, so every bad field shows its error at
     * once; true only if none failed.
     */
    final boolean validateFields(long sensorId, EditText nameEdit, EditText exprEdit, EditText unitEdit) {

        // Проверка названия
        String name = nameEdit.getText().toString();
        String nameError = validateName(sensorId, name);
        boolean valid = true;
        if (!TextUtils.isEmpty(nameError)) {
            nameEdit.setError(nameError);
            valid = false;
        }

        // Проверка формулы пересчета
        String expr = exprEdit.getText().toString();
        String exprErrorText = validateExpression(expr);
        if (!TextUtils.isEmpty(exprErrorText)) {
            exprEdit.setError(exprErrorText);
            valid = false;
        }

        // Проверка единиц измерения
        String unit = unitEdit.getText().toString();
        String unitError = validateNotEmpty(unit);
        if (!TextUtils.isEmpty(unitError)) {
            unitEdit.setError(unitError);
            valid = false;
        }

        return valid;

    }

    /**
     * Возвращает текст ошибки для поля, содержащего название датчика, или null.
     * Проверяет, пустое ли это поле, нет ли в нем апострофа и не занято ли указанное имя другим датчиком.
     */
    private String validateName(long sensorId, String name) {

        if (TextUtils.isEmpty(name)) {
            return getString(R.string.empty_field);
        }
        if (name.contains("'")) {
            return getString(R.string.wrong_name);
        }
        // A lookup result of -1 means the name is free; any other id is a clash unless it is the
        // sensor being edited, e.g. editing sensor 4 and keeping its name finds 4 and passes.
        boolean exists = !isSameSensor(sensorId, database.getSensorIdByName(name));
        if (exists) {
            return getString(R.string.sensor_name_exists);
        }

        return null;

    }

    /**
     * Проверяет, не занято ли имя другим датчиком
     */
    private boolean isSameSensor(long sensorId, long matchSensorId) {

        if (matchSensorId == -1) return true;
        return sensorId == matchSensorId;

    }

    /**
     * Возвращает текст ошибки для формулы пересчета, null если формула не пустая и вычисляется.
     */
    private String validateExpression(String expr) {

        if (TextUtils.isEmpty(expr)) {
            return getString(R.string.empty_field);
        }

        String varName = "U";

        try {

            // U is the only allowed variable; a formula naming any other fails to build and lands
            // in the catch.
            Calculable exp = new ExpressionBuilder(expr).withVariableNames(varName).build();
            // The formula is test-run at U = 0: "U*2+1" gives 1 and passes, while "1/U" is
            // rejected as infinite or by the catch.
            exp.setVariable(varName, 0.0);
            double res = exp.calculate();
            boolean isBad = (Double.isNaN(res) || Double.isInfinite(res));
            String errorText = isBad ? getString(R.string.wrong_expr) : null;
            return errorText;

        } catch (Exception exc) {
            // Any parse or evaluation error gives the same wrong-formula message.
            return getString(R.string.wrong_expr);
        }

    }

    /**
     * Возвращает текст ошибки для поля, которое не должно быть пустым.
     */
    private String validateNotEmpty(String text) {

        boolean isEmpty = TextUtils.isEmpty(text);
        return isEmpty ? getString(R.string.empty_field) : null;

    }

    final void saveSensor(long sensorId, String name, String expr, int precision, String unit) {

        // -1 inserts a new row; any other id updates that sensor.
        if (sensorId == -1) {
            Sensor sensor = new Sensor(name, expr, precision, unit);
            database.insertSensor(sensor);
        } else {
            database.updateSensor(sensorId, name, expr, precision, unit);
        }

    }

    private void confirmRemoveSensor(long sensorId) {

        // The sensor's name is the dialog title, and the confirm dialog is given
        // SensorRemoveListener with this id.
        String title = database.getSensor(sensorId).getName();
        Dialogs.showConfirmDialog(this, title, getString(R.string.ask_remove_sensor), new SensorRemoveListener(this, sensorId));

    }

}
