/*
 * Save handler for the input edit dialog. It validates the fields, writes the input to storage and
 * reloads the fragment's input array. It then rebuilds the list and closes the dialog. On failed
 * validation it returns early, leaving the dialog open with field errors shown.
 */
package ru.quavenia.uguard.ui;

import android.view.View;

class EditSaveClickListener implements View.OnClickListener {

    final EditDialogShowListener parent;

    EditSaveClickListener(EditDialogShowListener parent) {
        this.parent = parent;
    }


    @Override public void onClick(View v) {
        int number = parent.input.getNumber();

        if (!parent.fragment.validateInput(number, parent.nameField, parent.activeStateField,
            parent.passiveStateField)) {

            return;
        }

        String name = parent.nameField.getText().toString();
        String activeState = parent.activeStateField.getText().toString();
        String passiveState = parent.passiveStateField.getText().toString();
        boolean analog = parent.analogBox.isChecked();

        // The "none" entry carries a null key, so sensorId is null when no sensor is chosen.
        IdNamePair sensorPair = (IdNamePair)parent.sensorSpinner.getSelectedItem();
        Long sensorId = sensorPair.getKey();

        parent.fragment.saveInput(number, name, activeState, passiveState, analog, sensorId);
        // saveInput only writes storage, so the cached array is reloaded before refreshInputs
        // rebuilds the list from it.
        parent.fragment.inputs = parent.fragment.loadInputs(parent.fragment.deviceId);
        parent.fragment.refreshInputs();

        parent.dialog.dismiss();
    }

}
