/*
 * Shows PlaybackService state reports on MainActivity when kind is 2; any other kind ignores every
 * call. Each report sets the status text and the play or pause icon. A non-null track refreshes
 * the title and subtitle, and rebuilds the history rows only when the formatted title changes. A
 * different artwork Bitmap replaces both images and starts a 900 ms colour transition toward
 * colours taken from the artwork. The activity's currentTitle, artworkBitmap, colorAnimator and
 * gradientColors carry state from one report to the next.
 */
package callbacks;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.ralritia.app.ArtistTitle;
import com.ralritia.app.ColorsAnimatorListener;
import com.ralritia.app.GradientAnimationListener;
import com.ralritia.app.MainActivity;
import com.ralritia.app.R;
import com.ralritia.app.TrackInfo;
import com.ralritia.app.UrlClickListener;

/**
 * Receives PlaybackService's state: a status string resource, whether playback is on its way or
 * running, the current track and its artwork (both may be null). Kind 2 shows it on MainActivity.
 */
public final class PlaybackListener {
    public final int kind;
    /**
     * Cast to MainActivity for kind 2, so a target of another type throws ClassCastException.
     */
    public final Object target;

    public PlaybackListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onStateChanged(int status, boolean active, TrackInfo track, Bitmap artwork) {
        switch (kind) {
            case 2:
                MainActivity activity = (MainActivity) target;
                // status is a string resource id, so the text comes from the activity's own
                // resources and language.
                activity.statusText.setText(status);
                // active covers connecting and buffering as well as playing, so the pause icon
                // shows while the stream is still starting.
                activity.playButton.setImageResource(active ? R.drawable.ic_pause : R.drawable.ic_play);
                if (track != null) {
                    String title = track.formatTitle();
                    activity.titleText.setText(title);
                    activity.djText.setText(track.subtitle);
                    // The history is rebuilt only when the song changes, not on every poll.
                    if (!title.equals(activity.currentTitle)) {
                        activity.currentTitle = title;
                        // Old rows are removed first; without this each new song would append its
                        // history beneath the last one.
                        activity.historyContainer.removeAllViews();
                        for (Object entry : track.entries) {
                            ArtistTitle song = (ArtistTitle) entry;
                            TextView row = new TextView(activity);
                            row.setText(song.artist + " - " + song.title);
                            row.setTextColor(activity.getColor(R.color.text_secondary));
                            row.setPadding(0, activity.dp(4), 0, activity.dp(4));
                            // Each row gets its own listener bound to its song.
                            row.setOnClickListener(new UrlClickListener(activity, song, 0));
                            activity.historyContainer.addView(row, MainActivity.createFullWidthParams());
                        }
                    }
                }
                // Compared by reference, so reports that carry the same Bitmap object again, as
                // every later publish does, neither reload the images nor restart the animation.
                if (artwork != null && artwork != activity.artworkBitmap) {
                    activity.artworkBitmap = artwork;
                    activity.coverArtwork.setImageBitmap(artwork);
                    activity.backgroundArtwork.setImageBitmap(artwork);
                    // Cancelling first lets ColorsAnimatorListener store where the last transition
                    // ended, so the new one starts from there.
                    if (activity.colorAnimator != null) activity.colorAnimator.cancel();
                    // For a height of 301, half is 150, so the two averageColor calls get the
                    // ranges 0 to 150 and 150 to 301.
                    int half = artwork.getHeight() / 2;
                    // Three gradient stops: the top-half average with factor 1.0, the bottom-half
                    // average with factor 0.5, then black.
                    int[] colors = new int[]{
                            MainActivity.adjustBrightness(MainActivity.averageColor(artwork, 0, half), 1.0f),
                            MainActivity.adjustBrightness(MainActivity.averageColor(artwork, half, artwork.getHeight()), 0.5f),
                            Color.BLACK};
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setDuration(900L);
                    // On each frame this listener gets the target colours, an ArgbEvaluator for
                    // blending, and the activity's gradientColors array.
                    animator.addUpdateListener(new GradientAnimationListener(
                            activity, colors, new ArgbEvaluator(), activity.gradientColors));
                    animator.addListener(new ColorsAnimatorListener(activity, colors));
                    // Kept so the next artwork change can cancel it before starting its own.
                    activity.colorAnimator = animator;
                    animator.start();
                }
                break;
        }
    }
}
