/*
 * Resolves named folders to absolute paths under the app's private files folder. The folders
 * themselves are not created here.
 */
package com.jalrafen.audiobible.storage;

import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.manager.IManager;

import java.io.File;

/**
 * Places the app's folders (bibles, audio, timing marks) under its files folder.
 */
public class StorageManager implements IManager {

    public String getAbsolutePath(String name) {
        return new File(BibleApplication.getContext().getFilesDir(), name).getAbsolutePath();
    }
}
