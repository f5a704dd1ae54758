/*
 * Used by the bible tests to turn JSON strings into installable zips: info builds the info.def
 * text, zip writes the archive, and install combines both with a fixed html page.
 */
package com.jalrafen.audiobible.data.bible;

import com.jalrafen.audiobible.app.BibleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes bible zips (name, content, name, content, ...) and installs them through the Library.
 */
final class TestBibles {

    /**
     * audioFormats goes into the JSON array as written, so callers pass quoted items such as
     * "\".mp3\"", and "" gives an empty list; info("T", 1, "") names the bible "Test T".
     */
    static String info(String id, int version, String audioFormats) {
        return "{\"id\":\"" + id + "\",\"name\":\"Test " + id + "\",\"version\":" + version
                + ",\"translation\":\"" + id + "\",\"audioformats\":[" + audioFormats + "]}";
    }

    /**
     * Entries alternate between name and content, so their count must be even or entries[i + 1]
     * throws; a zip of the same name in the cache folder is overwritten.
     */
    static String zip(String fileName, String... entries) throws IOException {
        File zip = new File(BibleApplication.getContext().getCacheDir(), fileName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.getPath();
    }

    static boolean install(String fileName, String info, String bibleDef) throws IOException {
        // Every bible gets html/1.html with one verse, the file that the test chapters name as
        // their textfile.
        return Library.manager().installBible(zip(fileName, "info.def", info, "bible.def", bibleDef,
                "html/1.html", "<verse id=\"1\">One</verse>"));
    }
}
