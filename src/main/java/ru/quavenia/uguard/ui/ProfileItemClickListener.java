/*
 * A tap on a profile row asks for confirmation to apply that profile. Each adapter item is cast to
 * ProfileListItem, since refreshProfiles adds only those.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.AdapterView;

import ru.quavenia.uguard.ui.adapter.ProfileListItem;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileListFragment fragment;

    ProfileItemClickListener(final ProfileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        ProfileListItem item = (ProfileListItem) fragment.getListAdapter().getItem(position);
        fragment.confirmApply(item.getProfile());
    }
}
