/*
 * Runs once per process, before any screen. It sets the static context that the rest of the app
 * reaches through getContext(), then initializes settings and managers in a fixed order, and
 * finally restores the current bible.
 */
package com.jalrafen.audiobible.app;

import android.app.Application;
import android.content.Context;

import com.jalrafen.audiobible.data.billing.BillingManager;
import com.jalrafen.audiobible.data.bible.Library;
import com.jalrafen.audiobible.data.settings.UserSettings;
import com.jalrafen.audiobible.login.LoginManager;
import com.jalrafen.audiobible.manager.Managers;
import com.jalrafen.audiobible.storage.StorageManager;

/**
 * The app's start: loads the user settings, registers and initializes the managers, then selects
 * the bible that was current when the app last ran.
 */
public class BibleApplication extends Application {
    private static Context _context;

    public static Context getContext() {
        return _context;
    }

    public static String getPlatform() {
        return "android";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because StorageManager.getAbsolutePath and AppSettings read the context
        // through getContext().
        _context = this;

        // User settings come before the managers so that the saved current bible can be read
        // afterwards.
        UserSettings.initialize();

        StorageManager storage = new StorageManager();

        // Library goes last: its initialize() asks the LoginManager for the user's content.
        Managers.register(storage);
        Managers.register(new LoginManager());
        Managers.register(new BillingManager());
        // The bibles folder is the bibles subfolder of the app's files folder.
        Managers.register(new Library(storage.getAbsolutePath("bibles")));
        Managers.initialize();

        String currentBible = UserSettings.getString(UserSettings.CURRENT_BIBLE);

        // Null when no bible was saved, for example on the first run.
        if (currentBible != null) {
            Library.manager().setCurrentBible(currentBible);
        }
    }
}
