/*
 * A two-line row: getView puts the title, passed through mark with the alarm flag, in text1 and
 * the value, passed through orUnknown, in text2. Subclasses work out both in their constructors
 * and pass them up.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Label (text1) and value (text2); a null value shows as unknown.
 */
public class TextInfoRow extends InfoRow {

    private final String title;
    private final String value;
    /**
     * Set only through the protected constructor; the public one passes false.
     */
    private final boolean alarm;

    public TextInfoRow(Context context, String title, String value) {
        this(context, title, value, false);
    }

    protected TextInfoRow(Context context, String title, String value, boolean alarm) {
        super(context);
        this.title = title;
        this.value = value;
        this.alarm = alarm;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // simple_list_item_2 supplies both text1 and text2, which the lookups below need.
        View view = inflate(inflater, convertView, parent, android.R.layout.simple_list_item_2);
        ((TextView) view.findViewById(android.R.id.text1)).setText(mark(title, alarm));
        ((TextView) view.findViewById(android.R.id.text2)).setText(orUnknown(context, value));
        return view;
    }
}
