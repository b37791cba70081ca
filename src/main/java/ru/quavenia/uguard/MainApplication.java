/*
 * Hands CommandSender the application context in onCreate, which Android runs before any activity
 * starts, so every send finds it set.
 */
package ru.quavenia.uguard;

import android.app.Application;

import ru.quavenia.uguard.comm.response.CommandSender;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommandSender.INSTANCE.setContext(getApplicationContext());
    }
}
