/*
 * Reads a bible in two steps. The constructor parses info.def at once and rejects it without an id
 * or a name. loadBible() parses bible.def into Testament, Book and Chapter objects only when
 * asked, and unloadBible() drops them again. Every lookup by position needs the bible loaded.
 * Positions count books across all testaments in file order.
 */
package com.jalrafen.audiobible.data.bible;

import android.util.JsonReader;

import com.jalrafen.audiobible.data.MissingPropertyException;
import com.jalrafen.audiobible.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed bible: a folder with info.def (what the bible is) and bible.def (its testaments,
 * books and chapters, read by loadBible()).
 */
public class Bible {

    public enum MapDirection {
        FILE_TO_DISPLAY
    }

    /**
     * The folder holding info.def; the html path is built from it.
     */
    private final String _path;
    /**
     * Path of bible.def, kept until loadBible() reads it.
     */
    private final String _definitionFile;

    private String _identifier;
    private String _name;
    private int _version;
    private String _translation;
    private String _type;
    private String _description;
    private final List<String> _audioFormats = new ArrayList<>();
    private boolean _requiresLicense;
    private String _licenseID;
    private boolean _hasLicense;

    /**
     * Null until loadBible() runs, and null again after unloadBible().
     */
    private List<Testament> _testaments;

    public Bible(String infoPath, String biblePath) throws IOException, MissingPropertyException {
        _path = new File(infoPath).getParent();
        _definitionFile = biblePath;

        // Keys not listed below are skipped, so unknown keys never fail the parse. Missing
        // optional keys keep their defaults: version 0, strings null, booleans false, no audio
        // formats.
        try (JsonReader jr = new JsonReader(new StringReader(FileUtils.read(infoPath)))) {
            jr.beginObject();

            while (jr.hasNext()) {
                switch (jr.nextName()) {
                    case "id":
                        _identifier = jr.nextString();
                        break;

                    case "name":
                        _name = jr.nextString();
                        break;

                    case "version":
                        _version = jr.nextInt();
                        break;

                    case "translation":
                        _translation = jr.nextString();
                        break;

                    case "type":
                        _type = jr.nextString();
                        break;

                    case "description":
                        _description = jr.nextString();
                        break;

                    case "audioformats":
                        jr.beginArray();
                        while (jr.hasNext()) {
                            _audioFormats.add(jr.nextString());
                        }
                        jr.endArray();
                        break;

                    case "requireslicense":
                        _requiresLicense = jr.nextBoolean();
                        break;

                    case "licenseid":
                        _licenseID = jr.nextString();
                        break;

                    default:
                        jr.skipValue();
                        break;
                }
            }

            jr.endObject();
        }

        // Only id and name are required. The checks run after the whole object is read, so the
        // order of keys in the file does not matter.
        if (_identifier == null) {
            throw new MissingPropertyException("id", "Failed to create bible from '" + infoPath + "'.");
        }

        if (_name == null) {
            throw new MissingPropertyException("name", "Failed to create bible from '" + infoPath + "'.");
        }
    }

    public void loadBible() throws IOException, MissingPropertyException {
        List<Testament> testaments = new ArrayList<>();

        // Testaments are gathered in a local list and assigned only at the end, so a parse error
        // leaves any previously loaded testaments in place.
        try (JsonReader jr = new JsonReader(new StringReader(FileUtils.read(_definitionFile)))) {
            jr.beginObject();

            while (jr.hasNext()) {
                if (jr.nextName().equals("testaments")) {
                    jr.beginArray();
                    while (jr.hasNext()) {
                        // Each Testament constructor reads exactly one object, which leaves the
                        // reader at the next array element.
                        testaments.add(new Testament(jr, this));
                    }
                    jr.endArray();
                } else {
                    jr.skipValue();
                }
            }

            jr.endObject();
        }

        _testaments = testaments;
    }

    public void unloadBible() {
        _testaments = null;
    }

    /**
     * The chapter's book counted over the whole bible, the chapter's index in it, and verse 0.
     */
    public BiblePosition getPosition(Chapter chapter) {
        // Counts books across testaments. For example, with 39 books in the first testament, the
        // first book of the second testament gets index 39.
        int bookIndex = 0;

        // _testaments is null before loadBible(), so calling this earlier throws
        // NullPointerException.
        for (Testament testament : _testaments) {
            for (Book book : testament.getBooks()) {
                // Books are compared by identity, so the chapter must come from this loaded
                // instance; any other chapter gives null.
                if (book == chapter.getBook()) {
                    return new BiblePosition(bookIndex, book.getChapters().indexOf(chapter), 0);
                }
                bookIndex++;
            }
        }

        return null;
    }

    public Chapter getChapter(BiblePosition position) {
        int bookIndex = position.book;

        for (Testament testament : _testaments) {
            // Subtracts each testament's size until the index falls inside one. With 39 books in
            // the first testament, book 40 becomes book 1 of the second.
            if (bookIndex < testament.getBooks().size()) {
                // The chapter index is not checked here, so an out-of-range chapter throws
                // IndexOutOfBoundsException instead of returning null.
                return testament.getBooks().get(bookIndex).getChapters().get(position.chapter);
            }
            bookIndex -= testament.getBooks().size();
        }

        // A book index past the last testament gives null.
        return null;
    }

    /**
     * The chapter's "omitted" list names the printed verse numbers (1-based) that its text leaves
     * out, so the n-th verse of the file is the n-th displayed verse that is not omitted.
     */
    public BiblePosition map(BiblePosition position, MapDirection direction) {
        // Copied so that the caller's position is never changed.
        BiblePosition mapped = position.copy();
        List<Integer> omitted = getChapter(position).getOmitted();

        // Without an omitted list, the file verse already equals the displayed verse.
        if (omitted != null) {
            int display = 0;

            // Walks file verses 0 to position.verse and moves display past omitted numbers.
            // Example: with omitted [3] and verse 2, display goes 1, 2, then 3 is skipped to 4, so
            // mapped.verse is 3, the fourth printed verse.
            for (int fileVerse = 0; fileVerse <= position.verse; fileVerse++) {
                display++;
                while (omitted.contains(display)) {
                    display++;
                }
            }

            mapped.verse = display - 1;
        }

        return mapped;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getName() {
        return _name;
    }

    public int getVersion() {
        return _version;
    }

    public String getTranslation() {
        return _translation;
    }

    public String getBibleType() {
        return _type;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * The audio file extensions the bible offers, with the dot, e.g. ".mp3".
     */
    public List<String> getAvailableAudioFormats() {
        return _audioFormats;
    }

    public boolean requiresLicense() {
        return _requiresLicense;
    }

    public void setRequiresLicense(boolean requiresLicense) {
        _requiresLicense = requiresLicense;
    }

    public String getLicenseID() {
        return _licenseID;
    }

    public void setLicenseID(String licenseID) {
        _licenseID = licenseID;
    }

    public boolean hasLicense() {
        return _hasLicense;
    }

    public void setHasLicense(boolean hasLicense) {
        _hasLicense = hasLicense;
    }

    public String getPath() {
        return _path;
    }

    public String getBiblePath() {
        return getPath();
    }

    public String getHtmlPath() {
        return FileUtils.combine(_path, "html");
    }
}
