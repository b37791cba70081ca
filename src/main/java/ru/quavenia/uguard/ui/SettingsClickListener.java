/*
 * Click handler on the settings screen that shows a test alarm through
 * Notifications.showTestAlarm.
 */
package ru.quavenia.uguard.ui;

import android.view.View;

import ru.quavenia.uguard.util.Notifications;

class SettingsClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Notifications.showTestAlarm(activity);
    }
}
