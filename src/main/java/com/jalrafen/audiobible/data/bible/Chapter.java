/*
 * Models one chapter of a bible, built by reading one JSON object from a JsonReader and turning
 * its file names into full paths based on the kind of resource. The constructor calls load, which
 * requires "versecount" and a non-empty "textfile", and makes the text verse count default to the
 * verse count. After that, the getters return the stored values. getAudioFile changes the audio
 * extension on demand to match the preferred format, and getVerses reads the HTML text file and
 * splits it into Verse objects. getVerseBiblePositions builds one position per verse, and can map
 * each one to display numbering through the owning Bible.
 */
package com.jalrafen.audiobible.data.bible;

import android.util.JsonReader;

import com.jalrafen.audiobible.data.MissingPropertyException;
import com.jalrafen.audiobible.data.settings.UserSettings;
import com.jalrafen.audiobible.manager.Managers;
import com.jalrafen.audiobible.storage.StorageManager;
import com.jalrafen.audiobible.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chapter {

    /**
     * Tells getPath which base directory to combine a file name with.
     */
    private enum ResourceType {
        TEXT,
        TIMING_MARK,
        AUDIO;
    }

    private final Logger _logger = LoggerFactory.getLogger(Chapter.class);

    private final Book _book;

    /**
     * The two counts start at -1 in load to mean "not read". getVerseBiblePositions uses
     * _textVerseCount when it maps to display positions and _verseCount otherwise.
     */
    private int _chapterNumber;
    private int _verseCount;
    private int _textVerseCount;

    private String _audioFile;
    private String _textFile;
    private String _tmFile;

    /**
     * Filled from the "omitted" JSON array. It stays null when that property is absent, and
     * getOmitted then returns null.
     */
    private ArrayList<Integer> _omitted;

    Chapter(JsonReader jr, Book book) throws MissingPropertyException, IOException {

        _book = book;
        load(jr);
    }

    public Book getBook() {

        return _book;
    }

    public int getVerseCount() {

        return _verseCount;
    }

    public int getChapterNumber() {

        return _chapterNumber;
    }

    public int getTextVerseCount() {
        return _textVerseCount;
    }

    public String getTextFile() {
        return _textFile;
    }

    public String getTMFile() {
        return _tmFile;
    }

    /**
     * The path is rewritten only when it is non-empty and no file exists there. The format is the
     * user's chosen one when high-quality audio is on, else "ogg" if the bible lists ".ogg", else
     * "mp3". The result is stored in _audioFile, so later calls return it; for example, a missing
     * "gen1.mp3" with ogg listed becomes "gen1.ogg".
     */
    public String getAudioFile() {

        if (_audioFile != null && _audioFile.length() > 0 && !FileUtils.exists(_audioFile)) {

            final Bible bible = _book.getTestament().getBible();

            String audioFormat;

            if (UserSettings.getBoolean(UserSettings.HIGH_QUALITY_AUDIO_ENABLED)) {
                audioFormat = UserSettings.getString(UserSettings.AUDIO_FORMAT);
            } else if (bible.getAvailableAudioFormats().contains(".ogg")) {
                audioFormat = "ogg";
            } else {
                audioFormat = "mp3";
            }

            // Only three-character formats are applied, so a null or odd-length setting leaves the
            // path unchanged. An extension that already matches, ignoring case, is also kept.
            if (audioFormat != null && audioFormat.length() == 3 && !FilenameUtils.getExtension(_audioFile).equalsIgnoreCase(audioFormat)) {
                _audioFile = FilenameUtils.removeExtension(_audioFile) + "." + audioFormat;
            }
        }

        return _audioFile;
    }

    public List<Integer> getOmitted() {

        if (_omitted != null) {
            return Collections.unmodifiableList(_omitted);
        }

        return null;
    }

    /**
     * Returns the whole text file as one string. It returns null when no text file is set or when
     * the read fails, and a failed read is logged.
     */
    public String getHTML() {

        if (_textFile != null) {

            try {
                return FileUtils.read(_textFile);

            } catch (IOException e) {
                _logger.error("Failed to read '" + _textFile + "',", e);
            }
        }

        return null;
    }

    public List<Verse> getVerses() {

        final List<Verse> verseList = new ArrayList<>();

        String fileContents = getHTML();

        if (fileContents != null) {

            // The non-greedy match with DOTALL makes each verse element one match, even across
            // lines, instead of one span from the first verse to the last.
            final Pattern verseRegex = Pattern.compile("<verse id=.+?</verse>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            final Matcher verseMatcher = verseRegex.matcher(fileContents);

            while (verseMatcher.find()) {
                verseList.add(new Verse(this, verseMatcher.group()));
            }
        }

        // If the text could not be read, the result is an empty list rather than null.
        return Collections.unmodifiableList(verseList);
    }

    /**
     * Verse indexes start at zero, and each entry is its own copy of the chapter's position. For
     * example, a versecount of 3 without mapping gives verses 0, 1 and 2. The method returns null,
     * not an empty list, when the chosen count is zero or less.
     */
    public List<BiblePosition> getVerseBiblePositions(boolean convertToDisplayPosition) {

        final Bible bible = getBook().getTestament().getBible();

        final List<BiblePosition> list = new ArrayList<>();

        final int nVerseCount = convertToDisplayPosition ? _textVerseCount : _verseCount;
        BiblePosition biblePosition = bible.getPosition(this);

        for (int nItr = 0; nItr < nVerseCount; ++nItr) {

            BiblePosition tmpBiblePosition = biblePosition.copy();
            tmpBiblePosition.verse = nItr;

            if (convertToDisplayPosition) {
                //noinspection ConstantConditions
                tmpBiblePosition = bible.map(tmpBiblePosition, Bible.MapDirection.FILE_TO_DISPLAY);
            }

            list.add(tmpBiblePosition);
        }

        return list.size() > 0 ? Collections.unmodifiableList(list) : null;
    }

    /**
     * Properties may come in any order. Unknown names are passed over with skipValue so the reader
     * stays lined up on the next name.
     */
    private void load(JsonReader jr) throws MissingPropertyException, IOException {

        jr.beginObject();

        _verseCount = -1;
        _textVerseCount = -1;

        while (jr.hasNext()) {

            String name = jr.nextName();

            switch (name) {
                case "index":
                    _chapterNumber = jr.nextInt();
                    break;

                case "versecount":
                    _verseCount = jr.nextInt();
                    break;

                case "textversecount":
                    _textVerseCount = jr.nextInt();
                    break;

                case "audiofile":
                    // getPath reads _book, so the constructor sets _book before it calls load.
                    _audioFile = getPath(jr.nextString(), ResourceType.AUDIO);
                    break;

                case "textfile":
                    _textFile = getPath(jr.nextString(), ResourceType.TEXT);
                    break;

                case "tmfile":
                    _tmFile = getPath(jr.nextString(), ResourceType.TIMING_MARK);
                    break;

                case "omitted":
                    _omitted = readOmittedProperty(jr);
                    break;

                default:
                    jr.skipValue();
                    break;
            }
        }

        jr.endObject();

        // These checks run after endObject, so the whole object has been consumed before a
        // MissingPropertyException is thrown.
        if (_verseCount == -1) {
            throwMissingException("versecount");
        }

        if (_textVerseCount == -1) {
            _textVerseCount = _verseCount;
        }

        if (_textFile == null || _textFile.isEmpty()) {
            throwMissingException("textfile");
        }
    }

    private ArrayList<Integer> readOmittedProperty(JsonReader jr) throws IOException {

        ArrayList<Integer> intArray = new ArrayList<>();
        jr.beginArray();
        while (jr.hasNext()) {
            intArray.add(jr.nextInt());
        }
        jr.endArray();

        return intArray;
    }

    /**
     * AUDIO uses the shared "audio" directory, plus a subfolder named by the bible identifier when
     * the testament's audio is exclusive. TEXT uses the bible's HTML path. TIMING_MARK uses "tm"
     * inside the bible's own path, and falls back to the shared "tm" directory only when audio is
     * not exclusive and that folder does not exist.
     */
    private String getPath(String file, ResourceType resourceType) {

        String path;

        final StorageManager sm = Managers.get(StorageManager.class);

        switch (resourceType) {
            case AUDIO:
                path = sm.getAbsolutePath("audio");
                if (_book.getTestament().audioIsExclusive()) {
                    path = FileUtils.combine(path, _book.getTestament().getBible().getIdentifier());
                }
                break;

            case TEXT:
                path = _book.getTestament().getBible().getHtmlPath();
                break;

            case TIMING_MARK:
                path = FileUtils.combine(_book.getTestament().getBible().getPath(), "tm");
                if (!_book.getTestament().audioIsExclusive() && !FileUtils.exists(path)) {
                    path = sm.getAbsolutePath("tm");
                }
                break;

            default:
                path = null;
                break;
        }

        return FileUtils.combine(path, file);
    }

    /**
     * The message names the book, testament and bible so that a bad definition can be found.
     */
    private void throwMissingException(String propertyName) throws MissingPropertyException {

        throw new MissingPropertyException(propertyName, "Failed to create chapter in book '" + _book.getName() + "' in testament '" + _book.getTestament().getName() + "' in bible '" + _book.getTestament().getBible().getName() + "'.");
    }
}
