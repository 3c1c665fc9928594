/*
 * Fetches the station's now-playing JSON and builds a TrackInfo with cover art. fetchNowPlaying
 * downloads the feed and passes it to parseNowPlaying, which reads the song, the live status and
 * up to 15 history entries. It fills in artwork from a shared cache, or else from iTunes and then
 * Discogs searches. Each search returns a URL plus a flag saying whether an empty answer is final,
 * and namesMatch decides whether a result belongs to the requested name.
 */
package com.ralritia.app;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NowPlayingFetcher {
    private static final String USER_AGENT = "DemoStationAndroid/1.2.3 (+https://demostation.example)";

    /**
     * Maps a lower-cased key of artist, newline and cleaned title to an artwork URL. Access order
     * keeps the least recently used key first, which cacheResult relies on for eviction.
     * parseNowPlaying reaches this unsynchronized map only under the class lock.
     */
    public static final LinkedHashMap<String, String> artworkCache = new LinkedHashMap<String, String>(16, 0.75f, true); // access-order
    private static final int MAX_CACHE_SIZE = 100;

    /**
     * Caps the cache at 100 entries by dropping the first key in iteration order when full. The
     * check ignores whether cacheKey is already present, so re-storing an existing key at size 100
     * still evicts one entry.
     */
    public static void cacheResult(String cacheKey, String imageUrl) {
        if (artworkCache.size() >= MAX_CACHE_SIZE) {
            // Evict the least recently used entry.
            String eldest = artworkCache.keySet().iterator().next();
            artworkCache.remove(eldest);
        }
        artworkCache.put(cacheKey, imageUrl);
    }

    /**
     * Uses 10-second timeouts and disables caching so each poll reaches the server. A non-2xx
     * status throws IllegalStateException, and finally disconnects whether parsing succeeds or
     * throws.
     */
    public static TrackInfo fetchNowPlaying() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://admin.demostation.example/api/nowplaying/demo_station").openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", USER_AGENT);

        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("Now playing HTTP " + code);
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new BufferedInputStream(connection.getInputStream()), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so lines are joined directly; in JSON text this
                    // loses only whitespace between tokens.
                    body.append(line);
                }
            }
            return parseNowPlaying(new JSONObject(body.toString()));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds a comparison form: NFD plus mark removal strips accents, case is folded, and '&' and
     * every run of non-alphanumerics become single spaces. Example: "Beyoncé & Jay-Z feat. X"
     * becomes "beyonce jay z", and null becomes an empty string.
     */
    public static String normalizeText(String value) {
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .replace('&', ' ')
                // Drop everything from "feat", "ft" or "vs" onwards.
                .replaceAll("(?i)\\b(feat(?:uring)?|ft|vs)\\b.*$", " ")
                .replaceAll("[^a-z0-9]+", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Shared by both artwork searches, with shorter 6-second timeouts than the feed and HTTP
     * caching allowed.
     */
    public static HttpURLConnection openJsonConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(6_000);
        connection.setReadTimeout(6_000);
        connection.setUseCaches(true);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    /**
     * Missing now_playing or song objects fall back to the title "Demo Station" with an empty
     * artist and art. The returned TrackInfo keeps the raw title and artist; the cleaned forms
     * only build the cache key and the search terms.
     */
    public static TrackInfo parseNowPlaying(JSONObject root) {
        JSONObject nowPlaying = root.optJSONObject("now_playing");
        JSONObject song = nowPlaying == null ? null : nowPlaying.optJSONObject("song");

        String title = song == null ? "Demo Station" : song.optString("title", "Demo Station");
        String artist = song == null ? "" : song.optString("artist", "");
        String artwork = song == null ? "" : song.optString("art", "");

        // The lock covers the cache check, the network searches and the cache writes, so
        // concurrent calls do their lookups one at a time.
        synchronized (NowPlayingFetcher.class) {
            String cleanArtist = artist == null ? "" : artist.trim();
            String cleanTitle = title == null ? "" : title;
            // Strip bracketed parts, mix/edit markers and trailing dots or ellipses.
            cleanTitle = cleanTitle.replaceAll("\\(.*?\\)", " ")
                                   .replaceAll("\\[.*?\\]", " ")
                                   .replaceAll("(?i)\\b(remix|mix|edit|version|remaster(?:ed)?)\\b", " ")
                                   .replaceAll("[.\u2026]+$", " ")
                                   .replaceAll("\\s+", " ")
                                   .trim();
            String cleanArtwork = artwork == null ? "" : artwork.trim();

            // Title variants that clean to the same text share an entry. Example: artist " A + B "
            // and title "Song (Live) Remix" give "a + b" and "song" joined by a newline.
            String cacheKey = (cleanArtist + "\n" + cleanTitle).trim().toLowerCase(Locale.ROOT);
            // A cached value wins over the feed's own art URL, even when the feed supplied one.
            if (artworkCache.containsKey(cacheKey)) {
                cleanArtwork = artworkCache.get(cacheKey);
            } else if (!cleanArtist.isEmpty()) {
                // Try the full artist name first, then each '+'-separated artist.
                List<String> candidates = new ArrayList<>();
                String primaryArtist = cleanArtist.trim();
                if (!primaryArtist.isEmpty()) {
                    candidates.add(primaryArtist);
                    // Example: "A + B" yields the candidates "A + B", "A" and "B"; a name without
                    // '+' stays a single candidate because duplicates are skipped.
                    for (String part : primaryArtist.split("\\s*\\+\\s*")) {
                        String clean = part.trim();
                        if (!clean.isEmpty() && !candidates.contains(clean)) {
                            candidates.add(clean);
                        }
                    }
                }

                // Lookup order: iTunes and Discogs by artist and title, then both by artist alone.
                boolean allHttpResponsive = true;
                boolean found = false;

                // Each phase tries the candidates in order and stops at the first non-empty URL,
                // caching it; later phases run only while found is false.
                for (String candidate : candidates) {
                    FlaggedText res = searchItunesArtwork(candidate, cleanTitle, false);
                    allHttpResponsive &= res.flag;
                    if (!res.text.isEmpty()) {
                        cleanArtwork = res.text;
                        cacheResult(cacheKey, cleanArtwork);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    for (String candidate : candidates) {
                        FlaggedText res = searchDiscogsArtwork(candidate, cleanTitle, false);
                        allHttpResponsive &= res.flag;
                        if (!res.text.isEmpty()) {
                            cleanArtwork = res.text;
                            cacheResult(cacheKey, cleanArtwork);
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    for (String candidate : candidates) {
                        FlaggedText res = searchItunesArtwork(candidate, cleanTitle, true);
                        allHttpResponsive &= res.flag;
                        if (!res.text.isEmpty()) {
                            cleanArtwork = res.text;
                            cacheResult(cacheKey, cleanArtwork);
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    for (String candidate : candidates) {
                        FlaggedText res = searchDiscogsArtwork(candidate, cleanTitle, true);
                        allHttpResponsive &= res.flag;
                        if (!res.text.isEmpty()) {
                            cleanArtwork = res.text;
                            cacheResult(cacheKey, cleanArtwork);
                            found = true;
                            break;
                        }
                    }
                }

                // A miss is cached only when every lookup gave a definitive answer.
                if (!found && allHttpResponsive) {
                    // The cached miss is the feed's own art, possibly empty, so this key is not
                    // searched again while it stays cached.
                    cacheResult(cacheKey, cleanArtwork);
                }
            } else {
                // With no artist there is nothing to search, so the feed art is cached as the
                // answer for this key.
                cacheResult(cacheKey, cleanArtwork);
            }
            artwork = cleanArtwork;
        }

        JSONObject liveReport = root.optJSONObject("live");
        // is_live defaults to false. When live, a missing or blank streamer_name shows "LIVE";
        // when not live, the label is always "AutoDJ".
        boolean isLive = liveReport != null && liveReport.optBoolean("is_live", false);
        String streamerName = isLive
                ? liveReport.optString("streamer_name", "LIVE")
                : "AutoDJ";
        if (streamerName == null || streamerName.trim().isEmpty()) {
            streamerName = isLive ? "LIVE" : "AutoDJ";
        }

        List<ArtistTitle> history = new ArrayList<>();
        JSONArray jsonHistory = root.optJSONArray("song_history");
        if (jsonHistory != null) {
            // Reads at most the first 15 entries; entries lacking a song object or with a blank
            // artist or title are skipped, so fewer may be kept.
            int n = Math.min(jsonHistory.length(), 15);
            for (int i = 0; i < n; i++) {
                JSONObject item = jsonHistory.optJSONObject(i);
                JSONObject src = item == null ? null : item.optJSONObject("song");
                if (src == null) continue;
                String hArtist = src.optString("artist", "").trim();
                String hTitle  = src.optString("title",  "").trim();
                if (!hArtist.isEmpty() && !hTitle.isEmpty()) {
                    history.add(new ArtistTitle(hArtist, hTitle));
                }
            }
        }

        return new TrackInfo(title, artist, streamerName, artwork, Collections.unmodifiableList(history));
    }

    /**
     * Reads the body without looking at the status code, so callers check it first.
     */
    public static JSONObject readJsonResponse(HttpURLConnection connection) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new BufferedInputStream(connection.getInputStream()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        }
        return new JSONObject(body.toString());
    }

    /**
     * The flag is true when the answer is final: a matching URL, a missing results array, no
     * match, or a 4xx other than 429. Other statuses and any exception give empty text with false,
     * which keeps a miss from being cached.
     */
    public static FlaggedText searchItunesArtwork(String artist, String title, boolean artistOnlySearch) {
        HttpURLConnection connection = null;
        try {
            // Artist-only mode sends just the artist, and attribute=artistTerm restricts the
            // search to the artist field.
            String searchTerm = artistOnlySearch ? artist : (artist + " " + title);
            StringBuilder url = new StringBuilder("https://itunes.apple.com/search?");
            url.append("term=").append(URLEncoder.encode(searchTerm, StandardCharsets.UTF_8.name()));
            url.append("&entity=song&limit=25");
            if (artistOnlySearch) {
                url.append("&attribute=artistTerm");
            }
            connection = openJsonConnection(url.toString());
            int code = connection.getResponseCode();
            // Client errors other than 429 are definitive; other failures may succeed later.
            if (code < 200 || code >= 300) {
                return new FlaggedText("", code >= 400 && code < 500 && code != 429);
            }
            JSONObject root = readJsonResponse(connection);
            JSONArray results = root.optJSONArray("results");
            if (results == null) {
                return new FlaggedText("", true);
            }
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.optJSONObject(i);
                if (item == null) continue;
                if (!namesMatch(artist, item.optString("artistName", ""))) continue;
                // Every result must match the artist; the track name is also checked, except in
                // artist-only mode.
                if (!artistOnlySearch && !namesMatch(title, item.optString("trackName", ""))) continue;
                String artwork = item.optString("artworkUrl100", "").trim();
                if (!artwork.isEmpty()) {
                    // Request the larger artwork size.
                    artwork = artwork.replace("100x100bb", "600x600bb").replace("100x100", "600x600");
                    return new FlaggedText(artwork, true);
                }
            }
        } catch (Exception error) {
            return new FlaggedText("", false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new FlaggedText("", true);
    }

    /**
     * Follows the same text and flag rules as the iTunes search. The title is sent as a track
     * filter only outside artist-only mode and only when it is non-empty.
     */
    public static FlaggedText searchDiscogsArtwork(String artist, String title, boolean artistOnlySearch) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder("https://api.discogs.com/database/search?");
            url.append("type=release&per_page=25&artist=").append(URLEncoder.encode(artist, StandardCharsets.UTF_8.name()));
            if (!artistOnlySearch && !title.isEmpty()) {
                url.append("&track=").append(URLEncoder.encode(title, StandardCharsets.UTF_8.name()));
            }
            connection = openJsonConnection(url.toString());
            connection.setRequestProperty("Authorization", "Discogs token=YOUR_DISCOGS_TOKEN");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new FlaggedText("", code >= 400 && code < 500 && code != 429);
            }
            JSONObject root = readJsonResponse(connection);
            JSONArray results = root.optJSONArray("results");
            if (results == null) {
                return new FlaggedText("", true);
            }
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.optJSONObject(i);
                if (item == null) continue;
                // Release titles read "Artist - Title"; keep the artist part.
                String resultArtist = item.optString("title", "");
                int separator = resultArtist.indexOf(" - ");
                if (separator > 0) {
                    resultArtist = resultArtist.substring(0, separator);
                }
                // Only the artist is compared here; the release title is not checked against the
                // song title.
                if (!namesMatch(artist, resultArtist)) continue;
                String artwork = item.optString("cover_image", "").trim();
                if (artwork.isEmpty()) {
                    artwork = item.optString("thumb", "").trim();
                }
                // Skip placeholder images.
                if (artwork.isEmpty() || artwork.toLowerCase(Locale.ROOT).contains("spacer.gif")) continue;
                return new FlaggedText(artwork, true);
            }
        } catch (Exception error) {
            return new FlaggedText("", false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new FlaggedText("", true);
    }

    /**
     * Normalizes both names. An empty side never matches, while equality or either name containing
     * the other does; otherwise word overlap decides. Substring containment can match partial
     * words, for example "ab" against "cab".
     */
    public static boolean namesMatch(String expected, String actual) {
        String left = normalizeText(expected);
        String right = normalizeText(actual);
        if (left.isEmpty() || right.isEmpty()) return false;
        if (left.equals(right) || left.contains(right) || right.contains(left)) return true;
        // Example: "daft punk remastered" against "daft punk live" has 3 meaningful tokens and 2
        // matches, and 8 < 9 fails; 3 matches out of 4 passes, since 12 >= 12.
        String[] tokens = left.split(" ");
        int meaningful = 0;
        int matched = 0;
        for (String token : tokens) {
            // One-character tokens count neither as meaningful nor as matched.
            if (token.length() < 2) continue;
            meaningful++;
            // Space padding makes this a whole-word test. Only the expected name's tokens are
            // counted, so swapping the arguments can change the result.
            if ((" " + right + " ").contains(" " + token + " ")) matched++;
        }
        // At least three quarters of the meaningful tokens must appear in the other name.
        return meaningful > 0 && (matched * 4) >= (meaningful * 3);
    }
}
