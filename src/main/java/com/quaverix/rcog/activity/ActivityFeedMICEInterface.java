/*
 * Declares one callback for loading more feed entries after the given last feed id.
 */
package com.quaverix.rcog.activity;

public interface ActivityFeedMICEInterface {
    void activityFeedLoadMoreIntent(String LastFeedId);
}
