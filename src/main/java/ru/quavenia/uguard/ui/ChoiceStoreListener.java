/*
 * Records multi-choice dialog toggles into a boolean array given at construction, one slot per
 * dialog item.
 */
package ru.quavenia.uguard.ui;

import android.content.DialogInterface;

class ChoiceStoreListener implements DialogInterface.OnMultiChoiceClickListener {
	final UnitFragmentActivity activity;
	final boolean[] checked;

	ChoiceStoreListener(final UnitFragmentActivity activity, final boolean[] checked) {
		this.activity = activity;
		this.checked = checked;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		// Writes straight into the array held by reference, so every other holder of that array
		// sees each toggle as it happens.
		checked[which] = isChecked;
	}
}
