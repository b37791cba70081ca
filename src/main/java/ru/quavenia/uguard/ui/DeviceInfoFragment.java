/*
 * Shows a device's stored identification data as label/value rows and lets the user copy a row to
 * the clipboard from a long-press context menu. When the activity is ready, the list view is
 * registered for that menu and the adapter is built once from storage.getDeviceInfo for the
 * inherited deviceId. Each row is a TextInfoRow whose label comes from a string resource. The
 * extension board row is skipped when empty, a hardware id of the wrong length is passed as null,
 * and the modification string is first normalized to one naming form.
 */
package ru.quavenia.uguard.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceInfo;
import ru.quavenia.uguard.ui.adapter.InfoRow;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.adapter.TextInfoRow;
import ru.quavenia.uguard.util.Formats;

public class DeviceInfoFragment extends BaseDeviceFragment {
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration must come before the menu can open; the adapter is built only here, so the
        // rows don't change until the fragment is created again.
        registerForContextMenu(getListView());
        loadList();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.device_info_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final boolean result;
        final int groupId = item.getGroupId();

        // Context menu selections reach every fragment of the activity, so items outside this
        // fragment's group go to the base class and are not treated as a copy request.
        if (groupId != R.id.group_device_info) {
            result = super.onContextItemSelected(item);
        } else {
            // For a list view the menu info is an AdapterContextMenuInfo, and its targetView is
            // the long-pressed row.
            final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Rows are read through the platform two-line ids text1 (label) and text2 (value); a
            // row without them would give a null TextView here.
            final TextView text1 = (TextView) menuInfo.targetView.findViewById(android.R.id.text1);
            final TextView text2 = (TextView) menuInfo.targetView.findViewById(android.R.id.text2);
            // Label and value become one line, e.g. label "Type" and value "X" give "Type: X".
            clipboard.setText(String.format("%s: %s", text1.getText(), text2.getText()));

            result = true;
        }

        return result;
    }

    private void loadList() {
        setListAdapter(buildInfoAdapter());
    }

    private ItemAdapter buildInfoAdapter() {
        final ItemAdapter adapter = new ItemAdapter(context);

        // The same inherited storage and deviceId feed every row below, so all values come from
        // one DeviceInfo snapshot.
        final DeviceInfo deviceInfo = storage.getDeviceInfo(deviceId);

        InfoRow row;

        /* Общие данные */
        row = createRow(R.string.device_type, deviceInfo.getDeviceType());
        adapter.addItem(row);
        row = createRow(R.string.device_modification, normalizeModel(deviceInfo.getDeviceModification()));
        adapter.addItem(row);

        /* Идентификатор платы расширения */
        final String extBoard = deviceInfo.getExtBoard();
        // TextUtils.isEmpty is true for both null and "", so either value leaves out the board row
        // altogether.
        if (!TextUtils.isEmpty(extBoard)) {
            row = createRow(R.string.ext_board, extBoard);
            adapter.addItem(row);
        }

        /* Версии */
        row = createRow(R.string.hardware_version, deviceInfo.getHardwareVersion());
        adapter.addItem(row);
        row = createRow(R.string.firmware_version, deviceInfo.getFirmwareVersion());
        adapter.addItem(row);
        row = createRow(R.string.boot_loader_version, deviceInfo.getBootLoaderVersion());
        adapter.addItem(row);

        /* Дата сборки */
        row = createRow(R.string.firmware_build_date, deviceInfo.getFirmwareBuildDate());
        adapter.addItem(row);

        /* Страна */
        row = createRow(R.string.country_code, deviceInfo.getCountryCode());
        adapter.addItem(row);

        /* Уникальные данные */
        final byte[] hardwareId = deviceInfo.getHardwareId();
        String stringedHardwareId = null;
        // Only a 16-byte id is turned into hex; a null id or one of any other length leaves the
        // value null.
        if (hardwareId != null && hardwareId.length == 16) {
            stringedHardwareId = Formats.toHex(hardwareId);
        }

        // This row is added even when the id was rejected above, carrying a null value.
        row = createRow(R.string.hardware_id, stringedHardwareId);
        adapter.addItem(row);
        row = createRow(R.string.imei, deviceInfo.getImei());
        adapter.addItem(row);

        return adapter;
    }

    /**
     * Every row shares this shape: the label from a string resource and the raw value, which may
     * be null.
     */
    private InfoRow createRow(final int resId, final String value) {
        return new TextInfoRow(context, getString(resId), value);
    }

    /*
     * Приведение идентификатора модели к единому виду
     */
    private String normalizeModel(String model) {
        // Null or empty input skips every comparison and is returned unchanged.
        if (!TextUtils.isEmpty(model)) {
            // Matching ignores case, so "st2d" becomes "ST2-DROID"; a string matching no branch,
            // such as "ST5D", is returned as given.
            if (model.equalsIgnoreCase("H+E011D")) {
                model = "H+E011-DROID";
            } else if (model.equalsIgnoreCase("MZ+E011D")) {
                model = "MZ+E011-DROID";
            } else if (model.equalsIgnoreCase("S+E011D")) {
                model = "S+E011-DROID";
            } else if (model.equalsIgnoreCase("SZ+E011D")) {
                model = "SZ+E011-DROID";
            } else if (model.equalsIgnoreCase("ST2D")) {
                model = "ST2-DROID";
            } else if (model.equalsIgnoreCase("ST3D")) {
                model = "ST3-DROID";
            } else if (model.equalsIgnoreCase("ST4D")) {
                model = "ST4-DROID";
            } else if (model.equalsIgnoreCase("S+232D")) {
                model = "S+232-DROID";
            } else if (model.equalsIgnoreCase("S+485D")) {
                model = "S+485-DROID";
            }
        }

        return model;
    }
}
