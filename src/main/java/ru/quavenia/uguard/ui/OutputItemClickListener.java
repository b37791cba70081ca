/*
 * Turns a tap on an output row into an action: Ariston units get a reset confirmation, and other
 * units get the on/off choice for the tapped output.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.AdapterView;

import ru.quavenia.uguard.model.DeviceType;
import ru.quavenia.uguard.model.Output;
import ru.quavenia.uguard.ui.adapter.OutputListItem;

class OutputItemClickListener implements AdapterView.OnItemClickListener {
    final OutputListFragment fragment;

    OutputItemClickListener(final OutputListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Object item;

        item = fragment.getListAdapter().getItem(position);

        // Section header rows are not OutputListItem, so taps on them do nothing.
        if (item instanceof OutputListItem) {
            Output output = ((OutputListItem) item).getOutput();
            // For Ariston the tapped output is unused; confirmReset always acts on
            // getAristonOutput.
            if (fragment.deviceType == DeviceType.CCU422_ARISTON)
                fragment.confirmReset();
            else
                fragment.showSendOptions(output);
        }
    }
}
