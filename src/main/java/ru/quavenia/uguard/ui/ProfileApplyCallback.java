/*
 * Finishes applying a profile once the result type is known. CommandSuccess sends the apply
 * command by SMS, and CommandDataResult passes its data to CommandSender; both use the fragment's
 * device id and the profile number.
 */
package ru.quavenia.uguard.ui;

import ru.quavenia.uguard.comm.CommResult;
import ru.quavenia.uguard.comm.CommandCallback;
import ru.quavenia.uguard.comm.CommandDataResult;
import ru.quavenia.uguard.comm.CommandSuccess;
import ru.quavenia.uguard.comm.response.CommandSender;
import ru.quavenia.uguard.model.Profile;

class ProfileApplyCallback implements CommandCallback {
    final ProfileListFragment fragment;
    final Profile profile;

    ProfileApplyCallback(final ProfileListFragment fragment, final Profile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void onResult(CommResult result) {
        // Any other result type throws IllegalStateException.
        if (result instanceof CommandSuccess)
            fragment.smsSender.sendApplyProfile(fragment.deviceId, profile.getNumber());
        else if (result instanceof CommandDataResult)
            CommandSender.INSTANCE.applyProfile(((CommandDataResult) result).getData(), fragment.deviceId, profile.getNumber());
        else
            throw new IllegalStateException();
    }
}
