/*
 * A header row in an InfoRow list that shows its title in the platform's preference-category
 * layout and reports itself as disabled.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A section header; it cannot be selected.
 */
public class SectionItem extends InfoRow {

    private final String title;

    public SectionItem(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The cast below needs this layout's root view to be a TextView.
        View view = inflate(inflater, convertView, parent, android.R.layout.preference_category);
        ((TextView) view).setText(title);
        return view;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
