/*
 * Handles taps on the status list. Only rows holding a PartitionStateItem react, opening the state
 * dialog for that row's partition. It passes the device type's partition count, which later picks
 * the dialog title and how the chosen state is sent.
 */
package ru.quavenia.uguard.ui;

import android.view.View;
import android.widget.AdapterView;

import ru.quavenia.uguard.model.Partition;
import ru.quavenia.uguard.ui.items.PartitionStateItem;

class PartitionClickListener implements AdapterView.OnItemClickListener {

    final PartitionListFragment fragment;

    PartitionClickListener(PartitionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        Object item = fragment.getListAdapter().getItem(i);
        if (item instanceof PartitionStateItem) {
            Partition partition = ((PartitionStateItem) item).getPartition();
            int partitionsCount = fragment.deviceType.getPartitionCount();
            fragment.showPartitionStateDialog(partition, partitionsCount);
        }
    }
}
