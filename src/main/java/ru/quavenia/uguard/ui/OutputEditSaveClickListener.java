package ru.quavenia.uguard.ui;

import android.view.View;

// posited listener should not dismiss dialog on its own if entered data is wrong
// but dialog must dismiss if data is valid and ready to save
class OutputEditSaveClickListener implements View.OnClickListener {
    final OutputEditShowListener showListener;

    OutputEditSaveClickListener(final OutputEditShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        final int id = showListener.output.getNumber();
        // If validation fails, the field errors are shown and the dialog stays open.
        if (showListener.fragment.validateInput(id, showListener.name, showListener.onDsc, showListener.offDsc)) {
            final String name = showListener.name.getText().toString();
            final String onState = showListener.onDsc.getText().toString();
            final String offState = showListener.offDsc.getText().toString();
            showListener.fragment.saveOutput(id, name, onState, offState);
            showListener.fragment.outputs = showListener.fragment.loadOutputs(showListener.fragment.deviceId); // have to do it to reflect modified labels
            showListener.fragment.rebuildAdapter();
            // The dialog is dismissed manually because this listener replaced the auto-dismissing
            // one. This happens only after saving and refreshing.
            showListener.dialog.dismiss();
        }
    }
}
