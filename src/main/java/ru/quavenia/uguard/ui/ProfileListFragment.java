/*
 * Lists a device's visible profiles and lets the user apply or rename one. refreshProfiles
 * rebuilds the adapter from storage on start and after each rename, trimming to the device type's
 * profile count and dropping hidden profiles. Taps go to confirmApply, whose dialog completes
 * through ProfileApplyCallback. The context menu opens an edit dialog whose Save button stores the
 * name only after validateName passes.
 */
package ru.quavenia.uguard.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import ru.quavenia.uguard.R;
import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Profile;
import ru.quavenia.uguard.ui.adapter.ItemAdapter;
import ru.quavenia.uguard.ui.adapter.ProfileListItem;
import ru.quavenia.uguard.util.Dialogs;

public class ProfileListFragment extends BaseDeviceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        registerForContextMenu(lv);
        lv.setOnItemClickListener(new ProfileItemClickListener(this));
        // refreshProfiles needs storage, deviceType and deviceId, all set by
        // super.onActivityCreated.
        refreshProfiles();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // no context menu for Ariston
        if (deviceType != DeviceType.CCU422_ARISTON) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.profile_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result = true;
        // No menu group is checked here; any item with the edit_profile id opens the editor.
        switch (item.getItemId()) {
            case R.id.edit_profile:
                // info.position indexes the adapter from refreshProfiles, which holds only
                // ProfileListItem rows.
                final ProfileListItem listItem = (ProfileListItem) getListAdapter().getItem(info.position);
                showEditDialog(listItem.getProfile());
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    final void refreshProfiles() {
        ItemAdapter adapter = new ItemAdapter(context);
        for (Profile profile : filterHidden(loadProfiles(deviceId)))
            adapter.addItem(new ProfileListItem(context, storage, deviceId, profile));
        setListAdapter(adapter);
    }

    private Profile[] loadProfiles(long deviceId) {
        Profile[] allProfiles = storage.getProfiles(deviceId);
        // Keeps the first getProfileCount entries; a count of 4 keeps indices 0 to 3. Storage must
        // return at least that many, or System.arraycopy throws IndexOutOfBoundsException.
        Profile[] profiles = new Profile[deviceType.getProfileCount()];
        System.arraycopy(allProfiles, 0, profiles, 0, profiles.length);
        return profiles;
    }

    private Profile[] filterHidden(Profile[] profiles) {
        final ArrayList<Profile> visible = new ArrayList<Profile>();
        for (Profile profile : profiles)
            if (!profile.isHidden()) // skip hidden
                visible.add(profile);
        return visible.toArray(new Profile[visible.size()]);
    }

    /**
     * A no-op positive listener makes the Save button exist, and ProfileEditShowListener takes it
     * over after show, so an invalid name keeps the dialog open.
     */
    private void showEditDialog(final Profile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // inflate layout
        View form = getActivity().getLayoutInflater().inflate(R.layout.dialog_profile_edit, null);
        final EditText name = (EditText) form.findViewById(R.id.name);
        name.setText(profile.getName());
        builder.setView(form);

        // init metadata labels
        builder.setTitle(String.format("%s %d", getString(R.string.profile), profile.getNumber()));

        // add listeners
        builder.setPositiveButton(R.string.save, new ProfileEditOkListener(this));
        builder.setNegativeButton(R.string.cancel, null);

        // adjust manually to validate inputs before dismiss
        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new ProfileEditShowListener(this, dlg, profile, name));

        dlg.show();
    }

    /**
     * An empty name fails without the duplicate check. Otherwise the name is compared
     * case-insensitively with every profile in range, hidden ones included, except the one being
     * edited, stopping at the first clash.
     */
    boolean validateName(int id, EditText name) {
        boolean result = true;
        String nameStr = name.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            name.setError(getString(R.string.empty_field));
            result = false;
        } else {
            for (Profile prof : loadProfiles(deviceId)) {
                if (nameStr.equalsIgnoreCase(prof.getName()) && prof.getNumber() != id) {
                    name.setError(getString(R.string.profile_name_exists));
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    void confirmApply(final Profile profile) {
        // Ariston units get their own confirmation text; the profile name and this message go to
        // the send dialog along with the callback.
        final int message = deviceType == DeviceType.CCU422_ARISTON
                ? R.string.ariston_ask_apply_profile
                : R.string.ask_apply_profile;
        Dialogs.showSendFailureDialog(
                context,
                deviceId, storage,
                profile.getName(),
                getString(message),
                new ProfileApplyCallback(this, profile));
    }
}
