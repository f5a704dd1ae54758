/*
 * Reads, lists, copies, unzips and deletes files. Paths with the asset prefix go to the app's
 * AssetManager and all others to the file system. Reading and unzipping go through open(), so they
 * accept both kinds of path, while exists(), copy() and delete() only see real files.
 */
package com.jalrafen.audiobible.util;

import com.jalrafen.audiobible.app.BibleApplication;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers. A path under /android_asset/ names a file or folder of the app's assets.
 */
public final class FileUtils {
    private static final String ASSET_PREFIX = "/android_asset/";

    private FileUtils() {
    }

    public static String read(InputStream stream) throws IOException {
        // The try closes the stream that was passed in, so callers must not reuse it. Bytes are
        // decoded as UTF-8.
        try (InputStream in = stream) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    public static String read(String path) throws IOException {
        return read(open(path));
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * The names of the folder's entries, or null when the folder does not exist.
     */
    public static String[] list(String path) throws IOException {
        if (path.startsWith(ASSET_PREFIX)) {
            // The prefix is stripped because AssetManager takes paths relative to the assets root,
            // e.g. "/android_asset/bibles" becomes "bibles".
            return BibleApplication.getContext().getAssets().list(path.substring(ASSET_PREFIX.length()));
        }

        return new File(path).list();
    }

    public static String combine(String path, String name) {
        // For example, combine("/data/bible", "html") gives "/data/bible/html".
        return new File(path, name).getPath();
    }

    /**
     * Deletes a file or a folder with all it holds. Returns whether anything was deleted.
     */
    public static boolean delete(String path) {
        return org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
    }

    public static String getFilename(String path) {
        return FilenameUtils.getName(path);
    }

    public static void unzip(String zipPath, String folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(open(zipPath))) {
            ZipEntry entry;

            while ((entry = zip.getNextEntry()) != null) {
                // Each entry is written under folder at its stored relative name, so the archive's
                // folder layout is kept.
                File target = new File(folder, entry.getName());

                if (entry.isDirectory()) {
                    org.apache.commons.io.FileUtils.forceMkdir(target);
                } else {
                    // copyToFile leaves the zip stream open, which the loop needs in order to read
                    // the next entry. It also creates missing parent folders, for entries listed
                    // before their folder.
                    org.apache.commons.io.FileUtils.copyToFile(zip, target);
                }
            }
        }
    }

    public static void copy(String from, String to, boolean overwrite) throws IOException {
        // Without overwrite, an existing destination is left untouched. With overwrite, the
        // source's files are merged into it and replace same-named files.
        if (overwrite || !exists(to)) {
            org.apache.commons.io.FileUtils.copyDirectory(new File(from), new File(to));
        }
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith(ASSET_PREFIX)) {
            return BibleApplication.getContext().getAssets().open(path.substring(ASSET_PREFIX.length()));
        }

        return new FileInputStream(path);
    }
}
