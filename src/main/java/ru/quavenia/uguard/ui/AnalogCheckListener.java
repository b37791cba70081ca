/*
 * Shows the sensor spinner while the analog box is checked and removes it from the layout (GONE)
 * when unchecked, so the edit dialog shows sensor choice only for analog inputs.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

class AnalogCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InputsFragment fragment;
    final Spinner spinner;

    AnalogCheckListener(InputsFragment fragment, Spinner spinner) {
        this.fragment = fragment;
        this.spinner = spinner;
    }


    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        spinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

}
