/*
 * Holds the rows of a settings-style list in the order they were added and passes each call on to
 * the row at that position.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows; getItem gives the row object that was added.
 */
public class ItemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<InfoRow> items = new ArrayList<InfoRow>();

    public ItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addItem(InfoRow item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; rows can only be appended, so a row keeps its id.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView goes straight to the row; InfoRow.inflate decides reuse by layout tag.
        return items.get(position).getView(inflater, convertView, parent);
    }
}
