/*
 * Click handler for the partitions screen's cancel button that finishes SetPartitionsStateActivity
 * without sending anything.
 */
package ru.quavenia.uguard.ui;

import android.view.View;

class PartitionsCancelListener implements View.OnClickListener {

    final SetPartitionsStateActivity activity;

    PartitionsCancelListener(SetPartitionsStateActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
