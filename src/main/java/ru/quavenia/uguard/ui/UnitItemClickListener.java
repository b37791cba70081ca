/*
 * Opens UnitFragmentActivity for a tapped unit row. It looks the row up in the activity's list
 * view adapter, takes the unit from it, and passes the unit's id under BaseColumns._ID along with
 * a current_page extra of 0.
 */
package ru.quavenia.uguard.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;

import ru.quavenia.uguard.ui.adapter.UnitItem;

class UnitItemClickListener implements AdapterView.OnItemClickListener {

    final UnitsActivity activity;

    UnitItemClickListener(UnitsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Context context = view.getContext();
        Intent intent = new Intent(context, UnitFragmentActivity.class);
        // The adapter must hold UnitItem rows; any other item makes this cast throw
        // ClassCastException.
        UnitItem item = (UnitItem) activity.listView.getAdapter().getItem(i);
        intent.putExtra(BaseColumns._ID, item.getUnit().getId());
        intent.putExtra("current_page", 0);
        activity.startActivity(intent);
    }
}
