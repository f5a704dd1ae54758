/*
 * Manages the installed bibles: it finds them under a root directory, installs or updates them
 * from zip packages, tracks the current bible and keeps license state for bibles that need one.
 * initialize reads each subdirectory that has both info.def and bible.def into a Bible. It then
 * installs bundled asset zips not yet recorded in UserSettings and broadcasts
 * ACTION_BIBLES_LOADED. Installing and removing both end in reinitialize, which rebuilds the list
 * and selects the current bible again by identifier. Selecting a bible loads it, unloads the
 * previous one, saves the choice, refreshes licenses, registers the bible with the login service
 * and broadcasts ACTION_BIBLE_CHANGED.
 */
package com.jalrafen.audiobible.data.bible;

import android.content.Intent;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrafen.audiobible.BuildConfig;
import com.jalrafen.audiobible.app.BibleApplication;
import com.jalrafen.audiobible.data.MissingPropertyException;
import com.jalrafen.audiobible.data.billing.BillingManager;
import com.jalrafen.audiobible.data.settings.UserSettings;
import com.jalrafen.audiobible.login.AppContent.BibleAppContentItem;
import com.jalrafen.audiobible.login.LoginManager;
import com.jalrafen.audiobible.login.UserNotLoggedInException;
import com.jalrafen.audiobible.manager.IManager;
import com.jalrafen.audiobible.manager.ManagerHelper;
import com.jalrafen.audiobible.manager.Managers;
import com.jalrafen.audiobible.util.AnalyticsTracker;
import com.jalrafen.audiobible.util.FileUtils;
import com.jalrafen.billing.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Library implements IManager {

    public static final String ACTION_BIBLES_LOADED = "biblesLoaded";
    public static final String ACTION_BIBLE_CHANGED = "bibleChanged";

    private final Logger _logger = LoggerFactory.getLogger(Library.class);

    private final String _path;

    /**
     * Null until initialize runs, and null again after shutdown or while reinitialize runs.
     * isInitialized tests it. getBible, getBibles, refreshLicenses and clearLicenses loop over it
     * without a null check.
     */
    private ArrayList<Bible> _bibles;

    private Bible _currentBible;

    /**
     * Maps a bible identifier to a license ID. It is seeded from BuildConfig.BIBLE_LICENSE_MAP,
     * added to by setBibleLicense, and read by refreshLicenses when a bible has no license ID of
     * its own.
     */
    private final HashMap<String, String> _licenses = new HashMap<>();
    /**
     * Stops updateLicenseInfo from sending a second content request while one is still open. Both
     * callbacks clear it.
     */
    private boolean _updatingLicenseInfo = false;

    public static Library manager() {

        return Managers.get(Library.class);
    }

    public Library(String path) {
        _path = path;
    }

    @Override
    public boolean isInitialized() {
        return _bibles != null;
    }

    @Override
    public void initialize() {
        initialize(true);
    }

    @Override
    public void doUpdate() {
        // Nothing to update at this time.
    }

    @Override
    public void postInitialize() {
        // Nothing to do here.
    }

    @Override
    public void shutdown() {
        _bibles = null;
    }

    /**
     * reinitialize passes false, so the bundled-zip check runs only from the first initialize and
     * not again for each rebuild.
     */
    private void initialize(boolean checkForUpdates) {

        if (!isInitialized()) {

            _logger.info("Initializing Library.");

            _logger.info("Library path set to '" + _path + "'.");

            try {

                _licenses.putAll(BuildConfig.BIBLE_LICENSE_MAP);
                updateLicenseInfo();

                final String[] dirs = FileUtils.list(_path);

                _bibles = new ArrayList<>();

                if (dirs != null) {

                    for (String dir : dirs) {

                        // Directories ending in "_tmp" are unzip targets that installBible left
                        // behind.
                        if (!dir.endsWith("_tmp")) {

                            final String infoFile = FileUtils.combine(dir, "info.def");
                            final String infoCompletePath = FileUtils.combine(_path, infoFile);

                            final String bibleFile = FileUtils.combine(dir, "bible.def");
                            final String bibleCompletePath = FileUtils.combine(_path, bibleFile);

                            // A directory missing either definition file is skipped without a log
                            // entry.
                            if (FileUtils.exists(infoCompletePath) && FileUtils.exists(bibleCompletePath)) {

                                // Each definition is loaded in its own try block, so one broken
                                // bible is logged and left out while the rest still load.
                                try {

                                    _logger.info("Loading definition: '" + infoFile + "'.");

                                    Bible bible = new Bible(infoCompletePath, bibleCompletePath);
                                    _bibles.add(bible);

                                    _logger.info("Loaded definition: '" + infoFile + "'.\n" + bible);

                                } catch (IOException e) {

                                    _logger.error("Failed to read definition: '" + infoFile + "'.", e);

                                } catch (MissingPropertyException e) {

                                    _logger.error("Incomplete definition: '" + infoFile + "'.", e);

                                } catch (Exception e) {

                                    _logger.error("Failed to parse definition: '" + infoFile + "'.", e);
                                }
                            }

                        } else {

                            // See if there are any left over temp dirs from unpacking zip files, and if so...delete them.

                            FileUtils.delete(FileUtils.combine(_path, dir));
                        }
                    }
                }

                if (checkForUpdates) {
                    checkForUpdates();
                }

                Intent intent = new Intent(ACTION_BIBLES_LOADED);
                LocalBroadcastManager.getInstance(BibleApplication.getContext()).sendBroadcast(intent);

            } catch (IOException e) {

                _logger.error("Failed to get dir list.", e);
            }
        }
    }

    /**
     * Installs a bundled asset zip when no bibles loaded at all or when its
     * "previous_install:<name>" flag is unset. The flag is set after every attempt, even when
     * installBible returns false, so such a zip is tried again only if the library is empty. If
     * any install succeeded, the library is rebuilt once at the end.
     */
    private void checkForUpdates() {

        boolean libraryChanged = false;

        final String zipsPath = "/android_asset/bibles";

        try {

            final String[] paths = FileUtils.list(zipsPath);

            for (String filename : paths) {

                if (filename.endsWith(".zip")) {

                    // See if we have this zip file in the UserSettings
                    String key = String.format("previous_install:%s", filename);
                    boolean hasZipFile = UserSettings.getBoolean(key);
                    // An empty library makes every bundled zip install again, whatever its flag
                    // says.
                    if (_bibles.size() == 0 || !hasZipFile) {
                        final String zipPath = FileUtils.combine(zipsPath, filename);
                        // pass false so the library is reinitialized only once, after all zips are installed
                        final boolean result = installBible(zipPath, false);
                        UserSettings.setBoolean(key, true);
                        libraryChanged |= result;
                    }
                }
            }

        } catch (IOException e) {

            _logger.error("Failed to read " + zipsPath + ".", e);
        }

        if (libraryChanged) {
            reinitialize();
        }
    }

    /**
     * If the old identifier is gone after the rebuild, the first bible becomes current. With no
     * bibles left, the current bible stays null.
     */
    private void reinitialize() {

        _logger.info("1 or more bibles installed, updated or removed. Re-initializing.");

        _bibles = null;
        initialize(false);

        if (_currentBible != null) {

            Bible newBible = getBible(_currentBible.getIdentifier());

            //invalidate the current bible before setting a new one so that events fire
            _currentBible = null;

            if (newBible != null) {
                setCurrentBible(newBible);
            } else if (_bibles.size() > 0) {
                setCurrentBible(_bibles.get(0));
            }
        }
    }

    /**
     * Deletes the bible's directory and then rebuilds the library. If the delete reports failure,
     * it logs the error and returns false, leaving the list unchanged.
     */
    public boolean removeBible(Bible bible) {

        _logger.info("Removing " + bible.getName() + ".");

        getCurrentBible();

        if (FileUtils.delete(bible.getBiblePath())) {

            reinitialize();

            return true;
        }

        _logger.error("Failed to remove " + bible.getName() + ".");

        return false;
    }

    public boolean installBible(String path) {

        return installBible(path, true);
    }

    private boolean installBible(String path, boolean reinitializeIfInstalled) {

        boolean installed = true;

        // The file name must be "<shortName>.<tag>.<version>.zip". For example, "abc.xyz.3.zip"
        // gives shortName "abc", tag "xyz" and version 3. Any other number of dot-separated fields
        // is rejected.
        String[] fields = FileUtils.getFilename(path).replace(".zip", "").split("\\.");

        if (fields.length == 3) {

            final String shortName = fields[0];
            final String tag = fields[1];
            final int updateVersion = Integer.parseInt(fields[2]);

            Bible biblePackage = getBible(tag);

            // Only a tag that is not installed, or a higher version, gets installed. An equal or
            // older version returns false, and its zip is not deleted.
            if (biblePackage == null || biblePackage.getVersion() < updateVersion) {

                // The package is installed into a directory named after shortName. The tag is used
                // only to find an existing install.
                final String targetPath = FileUtils.combine(_path, shortName);
                final String tmpPath = FileUtils.combine(_path, shortName + "_tmp");

                boolean replacingTarget = false;

                try {
                    if (biblePackage != null) {
                        // We are updating a bible from already installed
                        _logger.info("Applying update for " + biblePackage.getName() + " (" + biblePackage.getVersion() + " -> " + updateVersion + ").");
                    } else {
                        _logger.info("Adding new bible " + path + ".");
                    }
                    // unzip to ${path}_tmp
                    FileUtils.unzip(path, tmpPath);
                    // This is set only after unzipping succeeds, so the catch deletes the target
                    // only when the failure happened during delete or copy.
                    replacingTarget = true;
                    // completely remove target
                    FileUtils.delete(targetPath);
                    // copy tmp to target
                    FileUtils.copy(tmpPath, targetPath, true);

                } catch (IOException e) {

                    _logger.error("Failed to unzip " + path + ".", e);

                    // A failed unzip leaves the installed copy as it was; a failure while it is
                    // being replaced deletes the partial target.
                    if (replacingTarget) {
                        FileUtils.delete(targetPath);
                    }

                    installed = false;

                } finally {

                    // The temporary directory and the source zip are deleted on both success and
                    // failure.
                    FileUtils.delete(tmpPath);
                    FileUtils.delete(path);
                }

            } else {
                installed = false;
            }

        } else {
            installed = false;
        }

        // Installs that come from checkForUpdates pass false and rely on the single reinitialize
        // there.
        if (installed && reinitializeIfInstalled) {
            reinitialize();
        }

        return installed;
    }

    public Bible getCurrentBible() {

        return _currentBible;
    }

    /**
     * Nothing happens, and true is returned, when the tag is already current. An unknown tag is
     * logged and returns false. The new bible is loaded before the old one is unloaded, so if
     * loadBible throws, the previous bible stays current; the error is logged and true is still
     * returned.
     */
    public boolean setCurrentBible(String tag) {

        if (_currentBible == null || !_currentBible.getIdentifier().equals(tag)) {

            Bible bible = getBible(tag);

            if (bible != null) {

                try {

                    AnalyticsTracker.Tracker().sendEventWithCategory("bible", "selected bible", bible.getName(), 0L);

                    bible.loadBible();

                    if (_currentBible != null) {
                        _currentBible.unloadBible();
                    }

                    _currentBible = bible;

                    _logger.info("Current bible set to '" + bible.getName() + " (" + tag + ")'.");

                    UserSettings.setString(UserSettings.CURRENT_BIBLE, tag);

                    refreshLicenses();
                    registerSelectedBible();
                    notifyUpdate();

                } catch (Exception e) {

                    _logger.error("Failed to set bible.", e);
                }

            } else {

                _logger.error("Failed to set bible: Invalid bible identifier '" + tag + "'.");

                return false;
            }
        }

        return true;
    }

    /**
     * The registration ID is "Bible_<type, or translation if there is no type,
     * lowercased>_<platform>" and the receipt is "<translation>_<identifier>". It reads
     * _currentBible, so setCurrentBible calls it only after assigning that field.
     */
    private void registerSelectedBible() {
        //if the user is logged in, register the selected bible as an app item
        if (LoginManager.manager() != null && LoginManager.manager().isLoggedIn()) {

            String id = String.format("Bible_%s_%s",
                    _currentBible.getBibleType() == null ? _currentBible.getTranslation().toLowerCase() : _currentBible.getBibleType().toLowerCase(),
                    BibleApplication.getPlatform());
            Product prod = new Product();
            prod.setName(_currentBible.getName());
            prod.setDescription(_currentBible.getDescription());
            prod.setId(id);
            prod.setReceipt(String.format("%s_%s", _currentBible.getTranslation(), _currentBible.getIdentifier()));
            try {
                LoginManager.manager().registerAppItem(prod, id, null);
            } catch (UserNotLoggedInException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean setCurrentBible(Bible bible) {

        return setCurrentBible(bible.getIdentifier());
    }

    /**
     * Returns a read-only view, so the library must be initialized first.
     */
    public List<Bible> getBibles() {

        return Collections.unmodifiableList(_bibles);
    }

    /**
     * A linear search by exact identifier. It returns null when no bible matches.
     */
    public Bible getBible(String tag) {

        for (Bible b : _bibles) {

            if (b.getIdentifier().equals(tag)) {
                return b;
            }
        }

        return null;
    }

    private void notifyUpdate() {

        Intent intent = new Intent(ACTION_BIBLE_CHANGED);
        LocalBroadcastManager.getInstance(BibleApplication.getContext()).sendBroadcast(intent);
    }

    public boolean bibleInstalled(String tag) {
        return getBible(tag) != null;
    }

    /**
     * Checks only bibles that require a license and do not have one yet. A missing license ID is
     * filled in from _licenses. The login server is asked only when billing finds a product for
     * that ID and the product is not owned; the callback sets hasLicense, and errors are only
     * logged.
     */
    public void refreshLicenses() {

        if (LoginManager.manager() != null) {
            for (final Bible bible : _bibles) {

                if (bible != null && bible.requiresLicense() && !bible.hasLicense()) {


                    if (bible.getLicenseID() == null || bible.getLicenseID().isEmpty()) {
                        bible.setLicenseID(_licenses.get(bible.getIdentifier()));
                    }
                    if (bible.getLicenseID() != null && !bible.getLicenseID().isEmpty()) {
                        Product prod = BillingManager.manager().getAuthorizingProduct(bible.getLicenseID());

                        if (prod != null && !prod.isOwned()) {
                            LoginManager.manager().checkForAvailableLicense(bible.getLicenseID(), new ManagerHelper.CallbackWithResult<Pair<String, Boolean>>() {
                                @Override
                                public void onSuccess(Pair<String, Boolean> result) {
                                    bible.setHasLicense(result.second);
                                }

                                @Override
                                public void onError(int nErrorCode, String error) {
                                    _logger.error("refreshLicenses error with " + bible.getName() + ": " + error);
                                }
                            });
                        }

                    }
                }
            }
        }
    }

    public void updateLicenseInfo() {
        if(!_updatingLicenseInfo){
            _updatingLicenseInfo = true;
            // Every content item whose ID matches an installed bible's identifier goes through
            // setBibleLicense, and then refreshLicenses runs over all bibles.
            LoginManager.manager().getAppContentList("application/fs.bible", null, new ManagerHelper.CallbackWithResult<List<BibleAppContentItem>>() {
                @Override
                public void onSuccess(List<BibleAppContentItem> result) {

                    for (BibleAppContentItem item : result) {
                        final Bible b = getBible(item.getId());
                        if (b != null) {
                            setBibleLicense(b.getIdentifier(), item);
                        }
                    }
                    refreshLicenses();

                    _updatingLicenseInfo = false;
                }

                @Override
                public void onError(int nErrorCode, String error) {
                    _updatingLicenseInfo = false;
                }
            });
        }
    }

    /**
     * Resets hasLicense on every loaded bible and keeps their license IDs.
     */
    public void clearLicenses() {
        for (final Bible b : _bibles) {
            b.setHasLicense(false);
        }
    }

    /**
     * Uses the first license ID that starts with the login server ID and has exactly one "=". For
     * example, "<serverID>=ABC" stores "ABC" on the bible and in _licenses, then refreshes. The
     * bible is marked as requiring a license even when no ID matched.
     */
    public void setBibleLicense(String bibleID, BibleAppContentItem bibleAppContentItem) {
        Bible bible = getBible(bibleID);

        String loginServerID = LoginManager.getAppLoginServerID();

        //if it requires a license, set it to this one
        if(bible != null && bibleAppContentItem.getRequiresLicense()) {

            for (String licenseID : bibleAppContentItem.getLicenseIds()) {
                if (licenseID.startsWith(loginServerID)) {
                    String[] parts = licenseID.split("=");
                    if (parts.length == 2) {
                        bible.setLicenseID(parts[1]);
                        _licenses.put(bibleID, parts[1]);
                        refreshLicenses();
                        break;
                    }
                }
            }
            bible.setRequiresLicense(true);

        }
    }
}
