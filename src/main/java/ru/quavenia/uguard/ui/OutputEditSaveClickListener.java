package ru.quavenia.uguard.ui;

import android.view.View;

// posited listener should not dismiss dialog on its own if entered data is wrong
// but dialog must dismiss if data is valid and ready to save
class OutputEditSaveClickListener implements View.OnClickListener {
    final OutputEditShowListener y;

    OutputEditSaveClickListener(final OutputEditShowListener aThis) {
        y = aThis;
    }

    @Override
    public void onClick(View view) {
        final int id = y.output.getNumber();
        // If validation fails, the field errors are shown and the dialog stays open.
        if (y.y.validateInput(id, y.name, y.onDsc, y.offDsc)) {
            final String name = y.name.getText().toString();
            final String onState = y.onDsc.getText().toString();
            final String offState = y.offDsc.getText().toString();
            y.y.saveOutput(id, name, onState, offState);
            y.y.outputs = y.y.loadOutputs(y.y.deviceId); // have to do it to reflect modified labels
            y.y.rebuildAdapter();
            // The dialog is dismissed manually because this listener replaced the auto-dismissing
            // one. This happens only after saving and refreshing.
            y.dialog.dismiss();
        }
    }
}
