/*
 * Main screen listing every stored unit, with options to add a unit, open settings or view app
 * info, and a per-unit context menu for requests, calling, profiles, event log, alarms, editing
 * and removal. A UnitDao is opened in onCreate and closed in onDestroy. The SMS sender and two
 * broadcast receivers are created once, registered in onResume and unregistered in onPause, and
 * incoming unit data or a finished log purge rebuilds the list. Adding and editing share one
 * dialog in which unitId -1L means a new unit. validateForm and saveUnit, left package-visible,
 * check and store the dialog's values.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.model.UnitInfo;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.alarm.AlarmType;
import ru.quavenia.uguard.comm.IncomingCallAction;
import ru.quavenia.uguard.comm.IncomingDataActivityReceiver;
import ru.quavenia.uguard.comm.IncomingDataListener;
import ru.quavenia.uguard.comm.sms.SmsSender;
import ru.quavenia.uguard.database.UnitDao;
import ru.quavenia.uguard.log.PurgeCompletedListener;
import ru.quavenia.uguard.log.PurgeLogCompletedReceiver;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.adapter.UnitItem;
import ru.quavenia.uguard.util.Dialogs;
import ru.quavenia.uguard.util.DeviceUtils;

public class UnitsActivity extends ActionBarActivity implements IncomingDataListener, PurgeCompletedListener {
    /**
     * Package-visible store shared with the list items, the SMS sender and the dialog helpers; it
     * is valid only between onCreate and onDestroy.
     */
    UnitDao unitStore;
    /*
     * Обработчики событий
     */
    SmsSender smsHandler;
    /**
     * Receives incoming unit data and calls onUnitDataChanged; it is registered only while the
     * activity is resumed.
     */
    private IncomingDataActivityReceiver incomingReceiver;
    /**
     * Calls onPurgeCompleted when a log purge finishes; it follows the same resume/pause
     * registration as the other handlers.
     */
    private PurgeLogCompletedReceiver purgeLogReceiver;
    /**
     * Package-visible, so the listener classes in this package can reach the list and its adapter.
     */
    ListView listView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.units);
        // find the ListView
        listView = (ListView) findViewById(android.R.id.list);
        // While the adapter has no units, the framework shows the empty view in place of the list.
        listView.setEmptyView(findViewById(android.R.id.empty));

        // init units
        unitStore = new UnitDao(this);
        unitStore.open();

        registerForContextMenu(listView);
        // Row taps go to UnitItemClickListener; long-presses open the context menu registered just
        // above.
        listView.setOnItemClickListener(new UnitItemClickListener(this));

        createHandlers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The handlers are registered before the list is rebuilt; the rebuild also picks up
        // changes made while they were unregistered in onPause.
        resumeHandlers();
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The receivers are unregistered here, so broadcasts that arrive while the activity is in
        // the background do not refresh the list.
        pauseHandlers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unitStore stays null if onCreate failed before it was opened, so the close is guarded.
        if (unitStore != null) {
            unitStore.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.units_options_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.settings:
                openSettings();
                break;
            case R.id.add_unit:
                // -1L tells showUnitDialog and saveUnit that a new unit is being created rather
                // than an existing one edited.
                showUnitDialog(-1L);
                break;
            case R.id.about:
                showAbout();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getMenuInflater().inflate(R.menu.unit_context_menu, menu);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu info's position indexes the current adapter, which holds one UnitItem per unit.
        final UnitItem item = (UnitItem) listView.getAdapter().getItem(info.position);
        final UnitInfo unit = item.getUnit();

        final DeviceType deviceType = unit.getDeviceType();

        // A unit with no known device type hides the state request, profiles, event log and alarm
        // items; device info request, edit and remove stay visible.
        if (deviceType == null) {
            menu.findItem(R.id.request_unit_state).setVisible(false);
            menu.findItem(R.id.profiles).setVisible(false);
            menu.findItem(R.id.event_log).setVisible(false);
            menu.findItem(R.id.show_alarms).setVisible(false);
            menu.findItem(R.id.reset_alarms).setVisible(false);
        } else {
            // Only the Ariston type relabels the profiles item; the item keeps its id, so it still
            // opens the same page.
            if (deviceType == DeviceType.CCU422_ARISTON) {
                menu.findItem(R.id.profiles).setTitle(R.string.ariston_profiles);
            }

            // Both alarm items appear only when the store reports active events for this unit.
            final boolean hasAlarms = unitStore.hasActiveUnitEvents(unit.getId());
            menu.findItem(R.id.show_alarms).setVisible(hasAlarms);
            menu.findItem(R.id.reset_alarms).setVisible(hasAlarms);
        }

        // Calling is offered only when a phone number is stored, whatever the device type.
        menu.findItem(R.id.call_unit).setVisible(!TextUtils.isEmpty(unit.getPhone()));
    }


    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This resolves the unit in the same way as onCreateContextMenu, so both see the same list
        // row.
        final UnitItem selectedItem = (UnitItem) listView.getAdapter().getItem(menuInfo.position);
        final UnitInfo unit = selectedItem.getUnit();

        final long unitId = unit.getId();
        final String unitName = unit.getName();

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.request_unit_device_info:
                confirmDeviceInfoRequest(unitId, unitName);
                break;
            case R.id.request_unit_state:
                confirmStateRequest(unitId, unitName);
                break;
            case R.id.call_unit:
                dialPhone(unit.getPhone());
                break;
            case R.id.profiles: {
                final Intent intent = new Intent(this, UnitFragmentActivity.class);
                // The profiles and event log cases open the same activity and differ only in the
                // current_page extra, which must match that activity's page order.
                intent.putExtra("_id", unitId);
                intent.putExtra("current_page", 3);
                startActivity(intent);

                break;
            }
            case R.id.event_log: {
                final Intent intent = new Intent(this, UnitFragmentActivity.class);
                intent.putExtra("_id", unitId);
                intent.putExtra("current_page", 4);
                startActivity(intent);

                break;
            }
            case R.id.edit_unit: {
                showUnitDialog(unitId);
                break;
            }
            case R.id.remove_unit:
                confirmRemove(unitId, unitName);
                break;
            case R.id.reset_alarms:
                confirmResetAlarms(unitId, unitName);
                break;
            case R.id.show_alarms: {
                final Intent intent = new Intent(this, AlarmsActivity.class);
                intent.putExtra("_id", unitId);
                // The enum is stored as a Serializable extra; ALL makes the alarms screen cover
                // every active event.
                intent.putExtra("alarm_type", AlarmType.ALL);
                startActivity(intent);
                break;
            }
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onUnitDataChanged(final long unitId, final int msgType) {
        // Both arguments are ignored; any change rebuilds the whole list.
        refreshList();
    }

    @Override
    public void onPurgeCompleted() {
        refreshList();
    }

    private void createHandlers() {
        // Each handler receives this activity as its listener and is created once; resumeHandlers
        // and pauseHandlers only toggle registration.
        smsHandler = new SmsSender(this, unitStore);
        incomingReceiver = new IncomingDataActivityReceiver(this, this);
        purgeLogReceiver = new PurgeLogCompletedReceiver(this, this);
    }

    private void resumeHandlers() {
        smsHandler.register();
        incomingReceiver.register();
        purgeLogReceiver.register();
    }

    private void pauseHandlers() {
        smsHandler.unregister();
        incomingReceiver.unregister();
        purgeLogReceiver.unregister();
    }

    final void refreshList() {
        // Each call queries the store again and installs a new adapter rather than updating the
        // old one.
        listView.setAdapter(buildAdapter());
    }

    private ItemAdapter buildAdapter() {
        final ItemAdapter adapter = new ItemAdapter(this);

        for (final UnitInfo unit : unitStore.getUnits()) {
            // One UnitItem per stored unit, in the order getUnits returns them.
            final UnitItem item = new UnitItem(this, unitStore, unit);
            adapter.addItem(item);
        }

        return adapter;
    }

    private void showUnitDialog(final long unitId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_unit_edit, null);
        final EditText nameField = (EditText) dialogView.findViewById(R.id.unit_name);
        final EditText phoneField = (EditText) dialogView.findViewById(R.id.phone);
        final EditText passwordField = (EditText) dialogView.findViewById(R.id.sms_password);
        final EditText imeiField = (EditText) dialogView.findViewById(R.id.imei);
        final EditText userNameField = (EditText) dialogView.findViewById(R.id.user_name);
        final EditText userPasswordField = (EditText) dialogView.findViewById(R.id.user_password);
        final EditText hostField = (EditText) dialogView.findViewById(R.id.ccu_host);
        final Spinner callActionsSpinner = (Spinner) dialogView.findViewById(R.id.incoming_call_actions);

        // For a new unit (-1L) the store lookup is expected to return nothing, so the fields stay
        // empty.
        final UnitInfo unit = unitStore.getUnit(unitId);
        if (unit != null) {
            nameField.setText(unit.getName());
            phoneField.setText(unit.getPhone());
            passwordField.setText(unit.getPassword());
            userNameField.setText(unit.getUserName());
            userPasswordField.setText(unit.getUserPassword());
            hostField.setText(unit.getHost());
        }

        final DeviceInfo deviceInfo = unitStore.getDeviceInfo(unitId);
        if (deviceInfo != null) {
            imeiField.setText(deviceInfo.getImei());
        }

        final IncomingCallAction action = unitStore.getIncomingCallAction(unitId);
        // A missing stored action selects NONE; the enum ordinal is used as the spinner position,
        // so the spinner's entries must follow the enum's declaration order.
        callActionsSpinner.setSelection((action == null ? IncomingCallAction.NONE : action).ordinal());

        builder.setView(dialogView);
        builder.setTitle(R.string.unit);
        // UnitDialogNoOpListener only fills the positive button slot; the real save handling comes
        // from the show listener set below, which receives every field and the unit id.
        builder.setPositiveButton(R.string.save, new UnitDialogNoOpListener(this));
        // A null listener lets the cancel button just dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        // The show listener is attached before show() so that it runs when the dialog first
        // appears.
        dialog.setOnShowListener(new AddUnitDialogShowListener(this, dialog, unitId, nameField, phoneField, passwordField, imeiField, userNameField, userPasswordField, hostField, callActionsSpinner));
        dialog.show();
    }

    final boolean validateForm(final long unitId, final EditText nameField, final EditText phoneField, final EditText smsPasswordField, final EditText imeiField, final EditText userNameField, final EditText userPasswordField) {
        // Errors from an earlier attempt are cleared first, so only the first failing check of
        // this pass remains marked.
        nameField.setError(null);
        phoneField.setError(null);
        imeiField.setError(null);
        userNameField.setError(null);
        userPasswordField.setError(null);

        final String name = nameField.getText().toString();
        final String phone = phoneField.getText().toString();
        final String smsPassword = smsPasswordField.getText().toString();
        final String imei = imeiField.getText().toString();
        final String userName = userNameField.getText().toString();
        final String userPassword = userPasswordField.getText().toString();

        boolean result = false;

        // Name, phone and IMEI are checked in this order, and the first failure stops all further
        // checks.
        final String errorMessage = validateName(unitId, name);
        if (!TextUtils.isEmpty(errorMessage)) {
            nameField.setError(errorMessage);
        } else {
            final String phoneError = validatePhone(unitId, phone);
            if (!TextUtils.isEmpty(phoneError)) {
                phoneField.setError(phoneError);
            } else {
                final String imeiError = validateImei(unitId, imei);
                if (!TextUtils.isEmpty(imeiError)) {
                    imeiField.setError(imeiError);
                } else {
                    // Without a phone the SMS password must be empty, and IMEI, user name and a
                    // user password of at least 8 characters become required. With both phone and
                    // IMEI empty, both fields are marked.
                    if (TextUtils.isEmpty(phone)) {
                        if (!TextUtils.isEmpty(smsPassword)) {
                            phoneField.setError(getString(R.string.empty_field));
                        } else {
                            if (TextUtils.isEmpty(imei)) {
                                phoneField.setError(getString(R.string.empty_phone_and_imei));
                                imeiField.setError(getString(R.string.empty_imei_and_phone));
                            } else {
                                if (TextUtils.isEmpty(userName)) {
                                    userNameField.setError(getString(R.string.empty_field));
                                } else {
                                    if (TextUtils.isEmpty(userPassword)) {
                                        userPasswordField.setError(getString(R.string.empty_field));
                                    } else {
                                        // Seven characters fail and eight pass; the check counts
                                        // chars, not bytes.
                                        if (userPassword.length() < 8) {
                                            userPasswordField.setError(getString(R.string.user_password_min_length));
                                        } else {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With a phone, IMEI, user name and password go all or none: all empty
                        // passes, while e.g. IMEI alone marks the empty user name field.
                        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPassword)) {
                            result = true;
                        } else if (TextUtils.isEmpty(imei)) {
                            imeiField.setError(getString(R.string.empty_field));
                        } else if (TextUtils.isEmpty(userName)) {
                            userNameField.setError(getString(R.string.empty_field));
                        } else if (TextUtils.isEmpty(userPassword)) {
                            userPasswordField.setError(getString(R.string.empty_field));
                        } else if (userPassword.length() < 8) {
                            userPasswordField.setError(getString(R.string.user_password_min_length));
                        } else {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the name is valid, otherwise the error text to show; a unit may keep its
     * own name when edited.
     */
    private String validateName(final long unitId, final String name) {
        String errorMessage = null;

        if (TextUtils.isEmpty(name)) {
            errorMessage = getString(R.string.empty_field);
        } else if (name.contains("'")) {
            errorMessage = getString(R.string.wrong_name);
        } else {
            final long id = unitStore.getUnitIdByName(name);
            if (!isFreeOrSelf(unitId, id)) {
                errorMessage = getString(R.string.unit_name_exists);
            }
        }

        return errorMessage;
    }

    private String validatePhone(final long unitId, final String phone) {
        String errorMessage = null;

        // An empty phone is allowed here; whether it may be empty is decided later in
        // validateForm.
        if (!TextUtils.isEmpty(phone)) {
            if (!DeviceUtils.isPhoneNumber(phone)) {
                errorMessage = getString(R.string.wrong_phone);
            } else {
                final long id = unitStore.getUnitIdByPhone(phone);
                if (!isFreeOrSelf(unitId, id)) {
                    errorMessage = getString(R.string.unit_phone_exists);
                }
            }
        }

        return errorMessage;
    }

    private String validateImei(final long unitId, final String imei) {
        String errorMessage = null;

        // An empty IMEI passes this check, just like an empty phone; only a non-empty value is
        // checked for format and uniqueness.
        if (!TextUtils.isEmpty(imei)) {
            if (!DeviceUtils.isImei(imei)) {
                errorMessage = getString(R.string.wrong_imei);
            } else {
                final long id = unitStore.getUnitIdByImei(imei);
                if (!isFreeOrSelf(unitId, id)) {
                    errorMessage = getString(R.string.unit_imei_exists);
                }
            }
        }

        return errorMessage;
    }

    private boolean isFreeOrSelf(final long unitId, final long foundUnitId) {
        // -1L from the lookup means no unit holds the value. For example, when editing unit 5, a
        // match on unit 5 passes, while a match on unit 7 fails.
        return foundUnitId == -1L || unitId == foundUnitId;
    }

    final void saveUnit(long unitId, final String name, final String phone, final String smsPassword, final String imei, final String userName, final String userPassword, final String host, final IncomingCallAction action) {
        // For a new unit, addUnit's returned id replaces -1L, so the IMEI and call action below
        // are stored against the new row.
        if (unitId == -1L) {
            unitId = unitStore.addUnit(name, phone, smsPassword, userName, userPassword, host);
        } else {
            unitStore.updateUnit(unitId, name, phone, smsPassword, userName, userPassword, host);
        }

        /* IMEI */
        unitStore.setDeviceImei(unitId, imei);

        /* Действие на входящий звонок */
        unitStore.setIncomingCallAction(unitId, action);
    }

    private void confirmRemove(final long unitId, final String unitName) {
        // UnitRemoveListener receives the id and runs only if the user confirms.
        Dialogs.showConfirmDialog(this, unitName, getString(R.string.ask_remove_unit), new UnitRemoveListener(this, unitId));
    }

    private void confirmDeviceInfoRequest(final long unitId, final String unitName) {
        // The state request below uses the same dialog, with a different prompt and callback.
        Dialogs.showSendFailureDialog(this, unitId, unitStore, unitName, getString(R.string.ask_request_unit_device_info), new UnitAssignCallback(this, unitId));
    }

    private void confirmStateRequest(final long unitId, final String unitName) {
        Dialogs.showSendFailureDialog(this, unitId, unitStore, unitName, getString(R.string.ask_request_unit_state), new UnitAttendCallback(this, unitId));
    }

    private void confirmResetAlarms(final long unitId, final String unitName) {
        Dialogs.showConfirmDialog(this, unitName, getString(R.string.ask_reset_alarms), new AlarmClearListener(this, unitId));
    }

    private void dialPhone(final String phone) {
        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        callIntent.setData(Uri.parse("tel:" + phone));
        startActivity(callIntent);
    }

    private void openSettings() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void showAbout() {
        try {
            final PackageManager pm = getPackageManager();
            final String packageName = getPackageName();
            final ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // The label and versionName come from the installed package's own manifest.
            final String applicationName = (String) pm.getApplicationLabel(ai);
            final String versionName = pi.versionName;

            final View view = getLayoutInflater().inflate(R.layout.dialog_about, null);

            final TextView nameText = (TextView) view.findViewById(R.id.name);
            nameText.setText(String.format("%s", applicationName));

            final TextView versionText = (TextView) view.findViewById(R.id.version);
            versionText.setText(String.format("%s %s", getString(R.string.version), versionName));

            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.about).setIcon(R.drawable.ic_launcher).setView(view).setPositiveButton(android.R.string.ok, null).show();
        } catch (final PackageManager.NameNotFoundException e) {
            // The activity's own package is looked up, so this is not expected to happen; if it
            // does, it becomes an unchecked IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }
}
