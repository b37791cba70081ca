package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.AdapterView;

import ru.quavenia.uguard.ui.adapter.ProfileListItem;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileListFragment y;

    ProfileItemClickListener(final ProfileListFragment aThis) {
        y = aThis;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Every row is a ProfileListItem because there are no section headers, so this cast holds.
        ProfileListItem item = (ProfileListItem) y.getListAdapter().getItem(position);
        y.confirmApply(item.getProfile());
    }
}
