/*
 * Click handler for the outputs screen's cancel button that finishes SetOutputsStateActivity
 * without sending anything.
 */
package ru.quavenia.uguard.ui;

import android.view.View;

class OutputsCancelListener implements View.OnClickListener {

    final SetOutputsStateActivity activity;

    OutputsCancelListener(SetOutputsStateActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
