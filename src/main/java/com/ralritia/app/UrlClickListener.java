/*
 * Opens a link on click. Mode 0 treats the payload as an ArtistTitle and opens a YouTube search
 * for its artist and title; any other mode opens the payload as a URL string.
 */
package com.ralritia.app;

import android.net.Uri;
import android.view.View;

public final class UrlClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Object payload;
    public final int mode;

    public UrlClickListener(MainActivity activity, Object payload, int mode) {
        this.activity = activity;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ArtistTitle track = (ArtistTitle) payload;
                // Uri.encode escapes the space and other reserved characters, so the query stays a
                // single parameter value.
                String query = track.artist + " " + track.title;
                activity.openLink("https://www.youtube.com/results?search_query=" + Uri.encode(query));
                break;
            default:
                activity.openLink((String) payload);
        }
    }
}
