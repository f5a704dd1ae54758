/*
 * Checks how a Chapter reads its text, builds its file paths, picks an audio format and lists
 * verse positions. It uses small bibles whose definitions are assembled as JSON strings and
 * installed through TestBibles. load installs bible T, looks it up in Library and parses it. The
 * tests then take chapters by book index and compare their paths as absolute strings under the
 * app's files folder. Library refuses a second install of the same id and version, so a test that
 * loads T twice removes it in between.
 */
package com.jalrafen.audiobible.data.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.data.MissingPropertyException;
import com.jalrafen.audiobible.data.settings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {
    /**
     * Absolute path under the app's files folder, the form in which Chapter returns its paths;
     * files("audio/1.mp3") ends in files/audio/1.mp3.
     */
    private static String files(String path) {
        return new File(BibleApplication.getContext().getFilesDir(), path).getPath();
    }

    /**
     * Wraps the given properties into one chapter object with index 1; chapter("\"versecount\":2")
     * gives {"index":1,"versecount":2}.
     */
    private static String chapter(String properties) {
        return "{\"index\":1," + properties + "}";
    }

    /** Installs bible T: Genesis with shared audio, then Mark (empty) and John with exclusive audio. */
    private static Bible load(String audioFormats, String sharedChapters, String exclusiveChapters) throws Exception {
        // Book indexes count across testaments: Genesis is 0, the empty Mark is 1 and John is 2,
        // which is why the tests reach exclusive-audio chapters with book 2.
        String bibleDef = "{\"testaments\":["
                + "{\"name\":\"Old\",\"exclusiveaudio\":false,\"books\":[{\"name\":\"Genesis\",\"chapters\":[" + sharedChapters + "]}]},"
                + "{\"name\":\"New\",\"exclusiveaudio\":true,\"books\":[{\"name\":\"Mark\",\"chapters\":[]},"
                + "{\"name\":\"John\",\"chapters\":[" + exclusiveChapters + "]}]}]}";
        // install is true only when Library took the zip; a T still installed at version 1 would
        // make it false.
        assertTrue(TestBibles.install("t.T.1.zip", TestBibles.info("T", 1, audioFormats), bibleDef));
        Bible bible = Library.manager().getBible("T");
        // Reads the chapter definitions into the bible; tests call it again after changing a
        // setting or a folder so that the paths are worked out anew.
        bible.loadBible();
        return bible;
    }

    private static Chapter first(Bible bible, int book) {
        // Chapter 0, verse 0 of the given book; the argument order is book, chapter, verse,
        // matching the fields read below.
        return bible.getChapter(new BiblePosition(book, 0, 0));
    }

    @Test
    public void readsTheSampleChaptersVerses() throws Exception {
        // KJV is the sample installed at first start, so it needs no install here.
        Library.manager().setCurrentBible("KJV");
        Chapter psalm = first(Library.manager().getCurrentBible(), 0);

        assertTrue(psalm.getHTML().contains("<verse id=\"2\">"));
        List<Verse> verses = psalm.getVerses();
        // The sample chapter holds two verses; getNumber is 1-based, so the second verse is number
        // 2.
        assertEquals(2, verses.size());
        assertEquals(2, verses.get(1).getNumber());
        assertEquals("O praise the LORD, all ye nations: praise him, all ye people.", verses.get(0).getText());
    }

    @Test
    public void missingPropertiesNameTheBookTestamentAndBible() throws Exception {
        // Each row holds the properties given and the name that the error must report. The third
        // row lacks both versecount and textfile, yet versecount is the name expected, so that
        // property is looked at first.
        String[][] cases = {
                {"\"textfile\":\"1.html\"", "versecount"},
                {"\"versecount\":2", "textfile"},
                {"\"audiofile\":\"1.mp3\"", "versecount"},
        };
        for (String[] c : cases) {
            try {
                load("", chapter(c[0]), "");
                fail(c[1]);
            } catch (MissingPropertyException e) {
                // The message names the property in single quotes, followed by the book, the
                // testament and the bible's name from info, here "Test T".
                assertTrue(e.getMessage(), e.getMessage().contains("'" + c[1] + "'"));
                assertTrue(e.getMessage().contains("'Genesis' in testament 'Old' in bible 'Test T'"));
            }
            // Removing T lets the next row install the same id at version 1 again.
            Library.manager().removeBible(Library.manager().getBible("T"));
        }
    }

    @Test
    public void pathsFollowTheTestamentsAudioRule() throws Exception {
        String properties = "\"versecount\":1,\"textfile\":\"1.html\",\"audiofile\":\"1.mp3\",\"tmfile\":\"1.tm\"";
        Bible bible = load("", chapter(properties), chapter(properties));
        Chapter shared = first(bible, 0);
        Chapter exclusive = first(bible, 2);

        // Text always lives in the bible's own folder. In the testament with shared audio, audio
        // and timing files come from folders shared by all bibles. The exclusive testament puts
        // audio under a folder named for the identifier T and timing files in the bible's folder.
        assertEquals(files("bibles/t/html/1.html"), shared.getTextFile());
        assertEquals(files("audio/1.mp3"), shared.getAudioFile());
        assertEquals(files("tm/1.tm"), shared.getTMFile());
        assertEquals(files("audio/T/1.mp3"), exclusive.getAudioFile());
        assertEquals(files("bibles/t/tm/1.tm"), exclusive.getTMFile());

        // mkdirs returning true shows the folder did not exist before; once the bible has its own
        // tm folder, a reload sends even the shared chapter's timing file there.
        assertTrue(new File(files("bibles/t/tm")).mkdirs());
        bible.loadBible();
        assertEquals(files("bibles/t/tm/1.tm"), first(bible, 0).getTMFile());
    }

    @Test
    public void missingAudioSwitchesToThePreferredFormat() throws Exception {
        String ogg = chapter("\"versecount\":1,\"textfile\":\"1.html\",\"audiofile\":\"1.ogg\"");
        String mp3 = chapter("\"versecount\":1,\"textfile\":\"1.html\",\"audiofile\":\"1.mp3\"");
        // The bible lists .mp3 then .ogg. The chapter names 1.mp3, but no audio file exists, and
        // with the default setting the path comes back as 1.ogg; turning high-quality audio on
        // makes it 1.mp3.
        Bible bible = load("\".mp3\",\".ogg\"", mp3, "");
        assertEquals(files("audio/1.ogg"), first(bible, 0).getAudioFile());

        UserSettings.setBoolean(UserSettings.HIGH_QUALITY_AUDIO_ENABLED, true);
        bible.loadBible();
        assertEquals(files("audio/1.mp3"), first(bible, 0).getAudioFile());
        // The setting is put back so the loads below run with its default.
        UserSettings.setBoolean(UserSettings.HIGH_QUALITY_AUDIO_ENABLED, false);

        Library.manager().removeBible(bible);
        // With only .mp3 listed, a chapter naming 1.ogg whose file is missing gets 1.mp3.
        bible = load("\".mp3\"", ogg, "");
        assertEquals(files("audio/1.mp3"), first(bible, 0).getAudioFile());

        // Once audio/1.ogg exists, a reload keeps the name the chapter gives.
        assertTrue(new File(files("audio")).mkdirs() && new File(files("audio/1.ogg")).createNewFile());
        bible.loadBible();
        assertEquals(files("audio/1.ogg"), first(bible, 0).getAudioFile());
    }

    @Test
    public void displayPositionsSkipOmittedVerses() throws Exception {
        // John has four verses in its files but three in its text, with verse 2 left out; Genesis
        // has two verses and no omissions.
        Bible bible = load("", chapter("\"versecount\":2,\"textfile\":\"1.html\""),
                chapter("\"versecount\":4,\"textversecount\":3,\"textfile\":\"1.html\",\"omitted\":[2]"));

        // false gives one position per file verse, indexes 0 to 3, all in book 2.
        List<BiblePosition> file = first(bible, 2).getVerseBiblePositions(false);
        assertEquals(4, file.size());
        assertEquals(2, file.get(0).book);
        assertEquals(3, file.get(3).verse);

        // Display positions drop the omitted verse: verse number 2 is index 1, so the indexes left
        // are 0, 2 and 3.
        List<BiblePosition> display = first(bible, 2).getVerseBiblePositions(true);
        assertEquals(3, display.size());
        assertEquals(0, display.get(0).verse);
        assertEquals(2, display.get(1).verse);
        assertEquals(3, display.get(2).verse);

        // Without an omitted list, getOmitted is null and display positions match the file's, 0
        // and 1.
        List<BiblePosition> plain = first(bible, 0).getVerseBiblePositions(true);
        assertEquals(2, plain.size());
        assertEquals(1, plain.get(1).verse);
        assertNull(first(bible, 0).getOmitted());
    }
}
