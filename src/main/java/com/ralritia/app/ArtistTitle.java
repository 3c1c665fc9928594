/*
 * Immutable pair of an artist name and a track title; either may be null.
 */
package com.ralritia.app;

public final class ArtistTitle {
    public final String artist;
    public final String title;

    public ArtistTitle(String artist, String title) {
        this.artist = artist;
        this.title = title;
    }
}
