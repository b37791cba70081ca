/*
 * Base of the rows that ItemAdapter shows. Each subclass builds its own view. The shared helpers
 * recycle views by layout, build a title-and-spinner choice row, mark alarm text red and replace a
 * missing value with the unknown text.
 */
package ru.quavenia.uguard.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.quavenia.uguard.R;

/**
 * A row of ItemAdapter. A recycled view is reused only when it was inflated from the same layout.
 */
public abstract class InfoRow {

    /**
     * Used by choiceView to build widgets and by subclasses for resources.
     */
    protected final Context context;

    protected InfoRow(Context context) {
        this.context = context;
    }

    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

    /**
     * ItemAdapter asks each row this; a subclass returns false to make its row unclickable.
     */
    public boolean isEnabled() {
        return true;
    }

    protected static View inflate(LayoutInflater inflater, View convertView, ViewGroup parent, int layout) {
        // The tag holds the layout id boxed as an Integer, so a view with no tag or a different
        // layout is never reused.
        if (convertView != null && Integer.valueOf(layout).equals(convertView.getTag())) {
            return convertView;
        }
        View view = inflater.inflate(layout, parent, false);
        view.setTag(layout);
        return view;
    }

    /**
     * A title and a Spinner of the choices; the listener is told the picked position.
     */
    protected View choiceView(String title, String[] choices, int selected, AdapterView.OnItemSelectedListener listener) {
        // Builds new widgets on every call without recycling, so the spinner starts from selected
        // each time.
        LinearLayout row = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        text.setText(title);
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(listener);
        // Zero width with weight 1 lets the title take whatever space the spinner leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(spinner);
        return row;
    }

    /**
     * A row with active alarms shows its text in red.
     */
    static CharSequence mark(CharSequence text, boolean alarm) {
        // Without an alarm, or for null text, the same object is returned unstyled.
        if (!alarm || text == null) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        // The red span covers the whole text.
        marked.setSpan(new ForegroundColorSpan(Color.RED), 0, marked.length(), 0);
        return marked;
    }

    static String orUnknown(Context context, String value) {
        // Only null falls back to R.string.unknown; an empty string is shown as it is.
        return value != null ? value : context.getString(R.string.unknown);
    }
}
