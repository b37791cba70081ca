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
        if (!parent.activity.validateFields(parent.sensorId, parent.nameEdit, parent.exprEdit, parent.unitEdit))
            return;
        String name = parent.nameEdit.getText().toString();
        String expr = parent.exprEdit.getText().toString();
        // The spinner position is the precision, so entries must list precisions 0 to 2 in order.
        int precision = parent.precisionSpinner.getSelectedItemPosition();
        // out-of-range or missing selection falls back to precision 2
        if (precision < 0 || precision > 2)
            precision = 2;
        String unit = parent.unitEdit.getText().toString();
        parent.activity.saveSensor(parent.sensorId, name, expr, precision, unit);
        parent.activity.reloadList();
        parent.dialog.dismiss();
    }
}
