/*
 * Holds now-playing metadata: title, artist, subtitle, artwork URL and a raw list of entries.
 */
package com.ralritia.app;

import java.util.List;

public final class TrackInfo {
    public final String title;
    public final String artist;
    public final String subtitle;
    public final String artworkUrl;
    public final List entries;

    public TrackInfo(String title, String artist, String subtitle, String artworkUrl, List entries) {
        this.title = title;
        this.artist = artist;
        this.subtitle = subtitle;
        this.artworkUrl = artworkUrl;
        this.entries = entries;
    }

    /**
     * Adds the artist only when it has non-blank text; artist "A" with title "B" gives "A - B",
     * and a blank artist gives just "B".
     */
    public final String formatTitle() {
        if (artist != null && !artist.trim().isEmpty()) {
            return artist + " - " + title;
        } else {
            return title;
        }
    }
}
