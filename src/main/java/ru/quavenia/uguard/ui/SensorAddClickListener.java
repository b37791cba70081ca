package ru.quavenia.uguard.ui;

import android.view.View;

class SensorAddClickListener implements View.OnClickListener {

    final SensorAddDialogListener parent;

    SensorAddClickListener(SensorAddDialogListener parent) {
        this.parent = parent;
    }


    @Override
    public void onClick(View view) {
        // On failed validation this returns with the dialog still open. Dismissal happens only
        // after a save.
        if (!parent.activity.validateFields(parent.sensorId, parent.nameEdit, parent.descEdit, parent.noteEdit))
            return;
        String name = parent.nameEdit.getText().toString();
        String desc = parent.descEdit.getText().toString();
        // The spinner position doubles as the type id, so entry order must match type ids 0 to 2.
        int typeId = parent.typeSpinner.getSelectedItemPosition();
        // out-of-range or missing selection falls back to type 2
        if (typeId < 0 || typeId > 2)
            typeId = 2;
        String note = parent.noteEdit.getText().toString();
        parent.activity.saveSensor(parent.sensorId, name, desc, typeId, note);
        parent.activity.reloadList();
        parent.dialog.dismiss();
    }
}
