package org.piwik.sdk;

/**
 * Stand-in for the Piwik analytics library's Tracker: it takes the calls the app makes (screen
 * views, events and goals) and sends nothing anywhere.
 */
public class Tracker {

    private final String url;
    private final int siteId;

    public Tracker(String url, int siteId) {
        this.url = url;
        this.siteId = siteId;
    }

    public void trackScreenView(String path) {
    }

    public void trackScreenView(String path, String title) {
    }

    public void trackEvent(String category, String action, String label) {
    }

    public void trackEvent(String category, String action, String label, Integer value) {
    }

    public void trackGoal(Integer idGoal) {
    }

    public void trackGoal(Integer idGoal, int revenue) {
    }
}
