// Stand-in for the analytics service: it logs what the app reports and sends nothing.
package com.jalrafen.audiobible.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsTracker {
    private static final AnalyticsTracker _tracker = new AnalyticsTracker();

    private final Logger _logger = LoggerFactory.getLogger(AnalyticsTracker.class);

    public static AnalyticsTracker Tracker() {
        return _tracker;
    }

    public void sendScreenName(String name) {
        _logger.info("screen: " + name);
    }

    public void sendEventWithCategory(String category, String action, String label, long value) {
        _logger.info("event: " + category + " / " + action + " / " + label + " / " + value);
    }
}
