/*
 * Plain JUnit tests of NowPlayingFetcher against a StandInServer that serves the now-playing JSON
 * and answers the artwork searches. Each test starts the server and clears the static
 * artworkCache. Tests then change the server's public fields (nowPlaying, the status codes,
 * itunesCatalogue) before calling fetchNowPlaying. play() replaces the whole document with one
 * song whose own art is STATION, so any other artworkUrl in the result shows that a lookup
 * replaced it.
 */
package com.ralritia.app;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.StandInServer;

public class NowPlayingTest {
    /**
     * Art that every play() song carries from the station. When no lookup finds a match, this URL
     * comes back unchanged.
     */
    static final String STATION = StandInServer.artUrl("336699");
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // artworkCache is static and outlives a test, so without clearing it a hit or a miss from
        // an earlier test could answer here.
        NowPlayingFetcher.artworkCache.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The resized 600x600 URL expected for an iTunes hit, built from the same six-character code
     * that StandInServer.artUrl takes.
     */
    static String big(String rrggbb) {
        return "https://art.demostation.example/art/" + rrggbb + "/600x600bb.png";
    }

    TrackInfo play(String artist, String title) throws Exception {
        server.nowPlaying = new JSONObject().put("now_playing", new JSONObject().put("song",
                new JSONObject().put("artist", artist).put("title", title).put("art", STATION))).toString();
        return NowPlayingFetcher.fetchNowPlaying();
    }

    @Test
    public void stationTrackShowsWithItunesArtWhenNamesMatch() throws Exception {
        // Without play() the server's default document is used. It carries the track, the DJ and
        // four history entries.
        TrackInfo track = NowPlayingFetcher.fetchNowPlaying();
        assertEquals("Blue River - Night Drive", track.formatTitle());
        assertEquals("DJ Mira", track.subtitle);
        assertEquals(big("cc3333"), track.artworkUrl);
        assertEquals(4, track.entries.size());
        // A title with a parenthesised suffix still gets resized iTunes art.
        assertEquals(big("8844cc"), play("Lena Vos", "Slow Tide (Radio Edit)").artworkUrl);
    }

    @Test
    public void discogsIsTriedWhenItunesHasNone() throws Exception {
        // These two songs end with art at the server's own URL, not the resized form, so it came
        // from the Discogs lookup after iTunes had none.
        assertEquals(StandInServer.artUrl("ddaa00"), play("Marlow Grey", "Static Hearts").artworkUrl);
        assertEquals(StandInServer.artUrl("555555"), play("Tomas Hale", "Last Train").artworkUrl);
    }

    @Test
    public void artistWithPlusTriesEachPart() throws Exception {
        // The artist holds two names joined by " + ". The first name matches nothing, so each part
        // is tried in turn. In the second case that fallback ends on non-iTunes art.
        assertEquals(big("22aa44"), play("Nobody Known + Northern Kites", "Paper Moon").artworkUrl);
        assertEquals(StandInServer.artUrl("0088aa"), play("Nobody Known + Lena Vos", "Glass Harbour").artworkUrl);
    }

    @Test
    public void missIsCachedOnlyWhenEveryLookupAnswered() throws Exception {
        // With the search endpoints answering 503, the fetch still returns the station art, but no
        // miss is cached because not every lookup answered.
        server.searchStatus = 503;
        assertEquals(STATION, play("Unknown Band", "Lost Song").artworkUrl);
        // The cache key is the lower-cased artist and title joined by a newline.
        assertFalse(NowPlayingFetcher.artworkCache.containsKey("unknown band\nlost song"));
        // When every search answers 200 and finds nothing, the miss is cached as the station art
        // itself.
        server.searchStatus = 200;
        assertEquals(STATION, play("Unknown Band", "Lost Song").artworkUrl);
        assertEquals(STATION, NowPlayingFetcher.artworkCache.get("unknown band\nlost song"));
        // A matching catalogue entry added after that changes nothing: the cached miss answers
        // without a new lookup.
        server.itunesCatalogue = "[{\"artistName\":\"Unknown Band\",\"trackName\":\"Lost Song\","
                + "\"artworkUrl100\":\"" + StandInServer.artUrl("ffffff") + "\"}]";
        assertEquals(STATION, play("Unknown Band", "Lost Song").artworkUrl);
    }

    @Test
    public void nonSuccessAnswerIsAnError() {
        server.nowPlayingStatus = 503;
        // A 503 for the now-playing document is thrown as IllegalStateException rather than
        // returned as an empty track.
        assertThrows(IllegalStateException.class, NowPlayingFetcher::fetchNowPlaying);
    }

    @Test
    public void historyKeepsAtMostFifteenCompleteEntries() throws Exception {
        JSONArray history = new JSONArray();
        // Twenty entries, 0 to 19. Index 3 has a blank artist and index 7 an empty title.
        for (int i = 0; i < 20; i++) {
            history.put(new JSONObject().put("song", new JSONObject()
                    .put("artist", i == 3 ? " " : "Artist " + i).put("title", i == 7 ? "" : "Song " + i)));
        }
        server.nowPlaying = new JSONObject().put("song_history", history).toString();
        TrackInfo track = NowPlayingFetcher.fetchNowPlaying();
        // Worked count: only the first fifteen entries (0 to 14) are taken, and dropping 3 and 7
        // leaves 13, the last being Song 14. The list is cut to fifteen before incomplete entries
        // are removed.
        assertEquals(13, track.entries.size());
        assertEquals("Song 14", ((ArtistTitle) track.entries.get(12)).title);
        // With no now_playing object, the subtitle falls back to AutoDJ and the title to the
        // station name.
        assertEquals("AutoDJ", track.subtitle);
        assertEquals("Demo Station", track.title);
    }
}
