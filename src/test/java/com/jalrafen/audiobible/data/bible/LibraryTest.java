/*
 * Covers Library's life cycle: the sample KJV installed at first start, which zips installBible
 * accepts, how a reload treats bad folders, removing bibles, licence fields and registering the
 * selected bible with the sign-in service. Bibles are built with TestBibles. Library reports
 * changes by local broadcasts, which listen records into _actions. Broadcasts and LoginManager
 * answers arrive as main-looper tasks, so tests idle that looper before reading them. Each test
 * expects a first-start state in which KJV is the only installed bible.
 */
package com.jalrafen.audiobible.data.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.data.settings.UserSettings;
import com.jalrafen.audiobible.login.AppContent.BibleAppContentItem;
import com.jalrafen.audiobible.login.LoginManager;
import com.jalrafen.audiobible.manager.ManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A single chapter with one verse whose text file is 1.html, the html entry that TestBibles
     * puts in every zip.
     */
    private static final String BIBLE_DEF = "{\"testaments\":[{\"name\":\"NT\",\"books\":[{\"name\":\"John\","
            + "\"chapters\":[{\"index\":1,\"versecount\":1,\"textfile\":\"1.html\"}]}]}]}";

    /**
     * Action names of received broadcasts in arrival order, in a new list for each test.
     */
    private final List<String> _actions = new ArrayList<>();

    /**
     * The receiver stays registered with the app's LocalBroadcastManager, which delivers on the
     * main looper, so the list fills only after that looper is idled.
     */
    private void listen(String action) {
        LocalBroadcastManager.getInstance(BibleApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _actions.add(intent.getAction());
            }
        }, new IntentFilter(action));
    }

    /**
     * Folder that a bible is unpacked into, such as bibles/kjv for the sample.
     */
    private static File folder(String name) {
        return new File(BibleApplication.getContext().getFilesDir(), "bibles/" + name);
    }

    @Test
    public void sampleIsInstalledAtFirstStartAndSelectedAgainAtNextStart() throws Exception {
        Library library = Library.manager();
        assertEquals(1, library.getBibles().size());
        assertEquals("KJV", library.getBibles().get(0).getIdentifier());

        listen(Library.ACTION_BIBLE_CHANGED);
        // true means the id was found; the selection is stored under CURRENT_BIBLE and announced
        // by exactly one ACTION_BIBLE_CHANGED.
        assertTrue(library.setCurrentBible("KJV"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Library.ACTION_BIBLE_CHANGED), _actions);
        assertEquals("KJV", UserSettings.getString(UserSettings.CURRENT_BIBLE));

        // The next start neither installs the sample again nor forgets the selection.
        File marker = new File(folder("kjv"), "marker");
        // A file inside the installed sample's folder; it still exists after onCreate only if that
        // folder was left alone.
        assertTrue(marker.createNewFile());
        ((BibleApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertTrue(marker.exists());
        assertEquals("KJV", Library.manager().getCurrentBible().getIdentifier());
    }

    @Test
    public void installsOnlyNewIdsAndHigherVersionsKeepingTheSelection() throws Exception {
        Library library = Library.manager();
        library.setCurrentBible("KJV");

        // Version 2 of the same id replaces the installed copy. There is still one bible, the
        // current one is now at version 2, and the zip is deleted from the cache folder
        // afterwards.
        assertTrue(TestBibles.install("kjv.KJV.2.zip", TestBibles.info("KJV", 2, ""), BIBLE_DEF));
        assertEquals(2, library.getCurrentBible().getVersion());
        assertEquals(1, library.getBibles().size());
        assertFalse(new File(BibleApplication.getContext().getCacheDir(), "kjv.KJV.2.zip").exists());

        // The same version again, or a lower one, is refused.
        assertFalse(TestBibles.install("kjv.KJV.2.zip", TestBibles.info("KJV", 2, ""), BIBLE_DEF));
        assertFalse(TestBibles.install("kjv.KJV.1.zip", TestBibles.info("KJV", 1, ""), BIBLE_DEF));

        // A truncated update fails to unzip and leaves the installed copy in place.
        String truncated = TestBibles.zip("kjv.KJV.3.zip", "info.def", TestBibles.info("KJV", 3, ""));
        try (RandomAccessFile file = new RandomAccessFile(truncated, "rw")) {
            // Only the first 40 bytes are kept, so the zip can no longer be read in full.
            file.setLength(40);
        }
        assertFalse(library.installBible(truncated));
        assertTrue(new File(folder("kjv"), "bible.def").exists());
        // A zip name with no version part is refused.
        assertFalse(TestBibles.install("web.WEB.zip", TestBibles.info("WEB", 1, ""), BIBLE_DEF));

        // A new id is added beside KJV, and no web_tmp folder is left behind after the install.
        assertTrue(TestBibles.install("web.WEB.1.zip", TestBibles.info("WEB", 1, ""), BIBLE_DEF));
        assertEquals(2, library.getBibles().size());
        assertFalse(folder("web_tmp").exists());
    }

    @Test
    public void reloadSkipsBadDefinitionsAndDeletesLeftoverTmpFolders() throws Exception {
        Library library = Library.manager();
        TestBibles.install("web.WEB.1.zip", TestBibles.info("WEB", 1, ""), BIBLE_DEF);
        // noid has an info.def without an id, broken has an info.def that is not complete JSON,
        // and web_tmp is a leftover unpacking folder.
        assertTrue(folder("noid").mkdirs());
        org.apache.commons.io.FileUtils.writeStringToFile(new File(folder("noid"), "info.def"), "{\"name\":\"No id\"}", "UTF-8");
        org.apache.commons.io.FileUtils.writeStringToFile(new File(folder("noid"), "bible.def"), BIBLE_DEF, "UTF-8");
        assertTrue(folder("broken").mkdirs());
        org.apache.commons.io.FileUtils.writeStringToFile(new File(folder("broken"), "info.def"), "{\"id\":", "UTF-8");
        org.apache.commons.io.FileUtils.writeStringToFile(new File(folder("broken"), "bible.def"), BIBLE_DEF, "UTF-8");
        assertTrue(new File(folder("web_tmp"), "html").mkdirs());

        listen(Library.ACTION_BIBLES_LOADED);
        // shutdown followed by initialize reloads the folders under bibles; idling then delivers
        // the single ACTION_BIBLES_LOADED.
        library.shutdown();
        library.initialize();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Library.ACTION_BIBLES_LOADED), _actions);
        // Only KJV and WEB load: the two bad folders are skipped and the tmp folder is deleted.
        assertEquals(2, library.getBibles().size());
        assertTrue(library.bibleInstalled("KJV") && library.bibleInstalled("WEB"));
        assertFalse(folder("web_tmp").exists());
    }

    @Test
    public void removesBiblesAndRefusesUnknownIds() {
        Library library = Library.manager();
        library.setCurrentBible("KJV");

        // An unknown id returns false and leaves KJV selected.
        assertFalse(library.setCurrentBible("NONE"));
        assertEquals("KJV", library.getCurrentBible().getIdentifier());

        // Removing also deletes the folder, and the bible can no longer be looked up by id.
        assertTrue(library.removeBible(library.getBible("KJV")));
        assertTrue(library.getBibles().isEmpty());
        assertFalse(folder("kjv").exists());
        assertNull(library.getBible("KJV"));
    }

    @Test
    public void setBibleLicenseTakesOnlyTheLoginServersLicenceAndTheServiceRefusesIt() {
        Library library = Library.manager();
        Bible kjv = library.getBible("KJV");
        // Licence entries take the form server=licence, and only the entry for this build's login
        // server is used.
        String server = LoginManager.getAppLoginServerID();

        // An entry for this server with a second '=' yields no licence id, yet the bible is still
        // marked as needing a licence.
        library.setBibleLicense("KJV", new BibleAppContentItem("KJV", true, List.of("other.server=kjv", server + "=a=b")));
        assertTrue(kjv.requiresLicense());
        assertEquals("", kjv.getLicenseID());

        library.setBibleLicense("KJV", new BibleAppContentItem("KJV", true, List.of("other.server=kjv", server + "=kjv.audio")));
        // LoginManager.checkForAvailableLicense always answers false, so hasLicense is still false
        // after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kjv.audio", kjv.getLicenseID());
        assertFalse(kjv.hasLicense());
    }

    @Test
    public void selectingALicensedBibleTakesTheBuildsLicenceIdAndIsRefused() throws Exception {
        Library library = Library.manager();
        // The licence id for this id comes from the build, not from info.def, which names none.
        String id = "88d093ac505f41fc9e76afece6bf260a";
        TestBibles.install("prs." + id + ".1.zip", "{\"id\":\"" + id + "\",\"name\":\"PRS\",\"version\":1,"
                + "\"translation\":\"PRS\",\"requireslicense\":true}", BIBLE_DEF);

        assertTrue(library.setCurrentBible(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.jalrafen.prs.complete.audio", library.getBible(id).getLicenseID());
        assertFalse(library.getBible(id).hasLicense());

        // clearLicenses resets hasLicense on every bible, KJV included.
        library.getBible("KJV").setHasLicense(true);
        library.clearLicenses();
        assertFalse(library.getBible("KJV").hasLicense());
    }

    @Test
    public void registersTheSelectedBibleOnlyWhenSignedIn() throws Exception {
        // Ids of the content items that the sign-in service reports as registered to the account.
        List<String> items = new ArrayList<>();
        ManagerHelper.CallbackWithResult<List<BibleAppContentItem>> collect = new ManagerHelper.CallbackWithResult<List<BibleAppContentItem>>() {
            @Override
            public void onSuccess(List<BibleAppContentItem> result) {
                result.forEach(item -> items.add(item.getId()));
            }

            @Override
            public void onError(int nErrorCode, String error) {
            }
        };
        LoginManager login = LoginManager.manager();
        Library.manager().setCurrentBible("KJV");
        // Not signed in yet: LoginManager.registerAppItem throws UserNotLoggedInException in that
        // state, so nothing has been registered and the list stays empty.
        login.getAppContentList("application/fs.bible", null, collect);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(items.isEmpty());

        login.login("reader", "secret", new ManagerHelper.CallbackWithResult<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(int nErrorCode, String error) {
            }
        });
        // Lets the posted login answer run, so the user counts as signed in before the install.
        shadowOf(Looper.getMainLooper()).idle();
        TestBibles.install("web.WEB.1.zip", TestBibles.info("WEB", 1, ""), BIBLE_DEF);
        Library.manager().setCurrentBible("WEB");
        login.getAppContentList("application/fs.bible", null, collect);
        shadowOf(Looper.getMainLooper()).idle();
        // Installing reloads the library, which selects KJV again, now signed in.
        assertEquals(List.of("Bible_kjv_android", "Bible_web_android"), items);
    }
}
