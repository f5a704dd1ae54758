/*
 * Groups the content types of a signed-in account. Each item records a bible's id, whether it
 * needs a licence, and which licence ids unlock it.
 */
package com.jalrafen.audiobible.login;

import java.util.List;

/**
 * Content that the signed-in user's account holds.
 */
public class AppContent {

    /**
     * A bible of the account, and the licences that unlock it.
     */
    public static class BibleAppContentItem {
        private final String _id;
        private final boolean _requiresLicense;
        private final List<String> _licenseIds;

        public BibleAppContentItem(String id, boolean requiresLicense, List<String> licenseIds) {
            _id = id;
            _requiresLicense = requiresLicense;
            // The list is stored as passed, without a copy, so later changes made by the caller
            // show through getLicenseIds().
            _licenseIds = licenseIds;
        }

        public String getId() {
            return _id;
        }

        public boolean getRequiresLicense() {
            return _requiresLicense;
        }

        public List<String> getLicenseIds() {
            return _licenseIds;
        }
    }
}
