/*
 * Builds the player screen from its layout, sizes and styles it, and routes each button through a
 * MenuClickListener with its own code. While started, the activity keeps PlaybackService running
 * and bound, and onStop clears the listener and the service reference. selectedStream is
 * normalized, saved and mirrored to the quality buttons and the bound service. Creation and start
 * also align push registration with the live setting and the notification permission, and the
 * static helpers turn artwork pixels into gradient colors.
 */
package com.ralritia.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.PlaybackListener;
import locale.LanguageUtil;
import settings.SettingsStore;

public final class MainActivity extends Activity {
    public View backgroundGradientView;
    public ImageView backgroundArtwork;
    public ImageView coverArtwork;
    public TextView titleText;
    public TextView djText;
    public TextView statusText;
    public ImageButton playButton;
    public Button highButton;
    public Button mobileButton;
    public Button flacButton;
    public ScrollView historyScroll;
    public LinearLayout historyContainer;
    /**
     * Detached from the service in onStop before unbinding.
     */
    public final PlaybackListener playbackListener = new PlaybackListener(2, this);
    public final PlaybackServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    public Bitmap artworkBitmap;
    /**
     * Non-null only while bound. onStop resets it together with serviceBound, so selectStream
     * skips the service while the activity is stopped.
     */
    public PlaybackService playbackService;
    public boolean serviceBound;
    /**
     * Background colors from top to bottom. The first entry is also the fallback of averageColor.
     */
    public int[] gradientColors = new int[]{Color.rgb(103, 0, 47), Color.rgb(42, 0, 22), Color.BLACK};
    public String selectedStream;
    public ValueAnimator colorAnimator;

    /**
     * Averages pixels with alpha of 128 or more over rows startY up to but not including endY,
     * capped at the bitmap height; startY must not be negative. Two counted pixels (200, 0, 0) and
     * (100, 50, 0) give (150, 25, 0), and if no pixel is counted the default deep pink is
     * returned. The sums are longs because an int would overflow past about 8.4 million bright
     * pixels.
     */
    public static int averageColor(Bitmap b, int startY, int endY) {
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int y = startY; y < Math.min(endY, b.getHeight()); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int color = b.getPixel(x, y);
                if (Color.alpha(color) < 128) continue;
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
                count++;
            }
        }
        if (count == 0) return Color.rgb(103, 0, 47);
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * Keeps the hue, raises saturation by a quarter within 0.38 to 0.88, and scales the value by
     * factor within 0.16 to 0.58. Saturation 0.4 and value 0.9 with factor 0.5 become 0.5 and
     * 0.45, while factor 1 caps the value at 0.58.
     */
    public static int adjustBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(0.88f, Math.max(0.38f, hsv[1] * 1.25f));
        hsv[2] = Math.min(0.58f, Math.max(0.16f, hsv[2] * factor));
        return Color.HSVToColor(hsv);
    }

    public static LinearLayout.LayoutParams createFullWidthParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The wrapped context becomes the base before onCreate, so all later resource and string
     * lookups go through it.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.wrap(newBase));
    }

    /**
     * Converts dp to pixels with rounding, so 16 at density 2.75 gives 44.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final TextView createCaption(int textRes) {
        TextView view = new TextView(this);
        view.setText(textRes);
        view.setTextSize(12.0f);
        view.setTextColor(getColor(R.color.text_secondary));
        view.setPadding(0, dp(3), 0, dp(5));
        return view;
    }

    /**
     * When no app can handle the URL, a short toast is shown instead of the exception propagating.
     */
    public final void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, R.string.no_link_handler, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stream is normalized before it is saved under selected_stream, so the preference, the
     * buttons and the service all see the same value.
     */
    public final void selectStream(String stream) {
        selectedStream = SettingsStore.normalizeStream(stream);
        getSharedPreferences("bias_radio", MODE_PRIVATE).edit().putString("selected_stream", selectedStream).apply();
        updateQualityButtons();
        if (playbackService != null) {
            playbackService.selectStream(selectedStream);
        }
    }

    public final TextView createHeading(int textRes) {
        TextView view = new TextView(this);
        view.setText(textRes);
        view.setTextSize(16.0f);
        view.setTextColor(getColor(R.color.white));
        return view;
    }

    public final Button createLinkButton(int text, String url) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(getColor(R.color.pink));
        button.setTextSize(12.0f);
        button.setAllCaps(false);
        button.setMinWidth(0);
        button.setBackgroundResource(R.drawable.bg_stepper_button);
        button.setOnClickListener(new UrlClickListener(this, url, 1));
        return button;
    }

    /**
     * At most one button is selected, and none when selectedStream is not high, mobile or flac.
     */
    public final void updateQualityButtons() {
        highButton.setSelected("high".equals(selectedStream));
        mobileButton.setSelected("mobile".equals(selectedStream));
        flacButton.setSelected("flac".equals(selectedStream));
    }

    /**
     * Zero width with weight 1 makes siblings share the row equally, and the 4dp end margin
     * separates them.
     */
    public final LinearLayout.LayoutParams createWeightedParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMarginEnd(dp(4));
        return params;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getColor(R.color.black));
        getWindow().setNavigationBarColor(getColor(R.color.black));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Api29Helper.configureWindow(getWindow());
            Api29Helper.configureSystemBars(getWindow());
        }
        setContentView(R.layout.activity_main);

        backgroundGradientView = findViewById(R.id.backgroundGradient);
        backgroundArtwork = findViewById(R.id.backgroundArtwork);
        coverArtwork = findViewById(R.id.coverArtwork);
        coverArtwork.setClipToOutline(true);
        titleText = findViewById(R.id.titleText);
        djText = findViewById(R.id.djText);
        statusText = findViewById(R.id.statusText);
        playButton = findViewById(R.id.playButton);
        highButton = findViewById(R.id.highButton);
        mobileButton = findViewById(R.id.mobileButton);
        flacButton = findViewById(R.id.flacButton);
        historyScroll = findViewById(R.id.historyScroll);
        historyContainer = findViewById(R.id.historyContainer);

        View mainContent = findViewById(R.id.mainContent);
        int horizontalPadding = dp(16);
        int verticalPadding = dp(8);
        // The listener gets base paddings of 16dp and 8dp. requestApplyInsets asks for insets now
        // instead of waiting for the next change.
        mainContent.setOnApplyWindowInsetsListener(new InsetsPaddingListener(horizontalPadding, verticalPadding));
        mainContent.requestApplyInsets();

        // Cover art size in dp, clamped between 140 and 220 and to the screen width.
        float density = getResources().getDisplayMetrics().density;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        // A 2400px-high screen at density 3 is 800dp, which leaves 230, capped at 220dp or 660px.
        // A 1920px screen leaves 70, which is raised to 140. The width cap applies last, so a
        // 400px-wide screen at density 3 gets 304px, below 140dp.
        int availH = Math.round(screenH / density) - 570;
        int artDp = Math.min(220, availH);
        artDp = Math.max(140, artDp);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int maxArtPx = screenW - dp(32);
        int artworkSizePx = Math.min(maxArtPx, dp(artDp));
        ViewGroup.LayoutParams coverParams = coverArtwork.getLayoutParams();
        coverParams.width = artworkSizePx;
        coverParams.height = artworkSizePx;
        coverArtwork.setLayoutParams(coverParams);

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                gradientColors);
        backgroundGradientView.setBackground(gradient);

        // RenderEffect exists only from API 31, so older devices show the artwork unblurred.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            backgroundArtwork.setRenderEffect(EffectsKt.createBlurEffect());
        }

        // Each view gets a different code from 0 to 10.
        playButton.setOnClickListener(new MenuClickListener(this, 10));
        highButton.setOnClickListener(new MenuClickListener(this, 1));
        mobileButton.setOnClickListener(new MenuClickListener(this, 2));
        flacButton.setOnClickListener(new MenuClickListener(this, 3));
        coverArtwork.setOnClickListener(new MenuClickListener(this, 4));
        findViewById(R.id.facebookButton).setOnClickListener(new MenuClickListener(this, 5));
        findViewById(R.id.instagramButton).setOnClickListener(new MenuClickListener(this, 6));
        findViewById(R.id.xButton).setOnClickListener(new MenuClickListener(this, 7));
        findViewById(R.id.messengerButton).setOnClickListener(new MenuClickListener(this, 8));
        findViewById(R.id.viberButton).setOnClickListener(new MenuClickListener(this, 9));
        findViewById(R.id.settingsButton).setOnClickListener(new MenuClickListener(this, 0));

        Context appCtx = getApplicationContext();
        // The channel is created first. Push is enabled only when both the setting and the
        // permission allow it; otherwise disablePush unregisters any stored token.
        PushRegistry.createChannel(appCtx);
        if (SettingsStore.isLiveNotificationsEnabled(appCtx) && PushRegistry.hasNotificationPermission(appCtx)) {
            PushRegistry.enablePush(appCtx);
        } else {
            PushRegistry.disablePush(appCtx);
        }
        // Runs after the buttons are found, because updateQualityButtons dereferences them.
        selectedStream = SettingsStore.getSelectedStream(this);
        updateQualityButtons();
    }

    /**
     * enablePush checks the permission itself, so only the setting gates the call here.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (SettingsStore.isLiveNotificationsEnabled(this)) {
            PushRegistry.enablePush(this);
        }
        Intent service = new Intent(this, PlaybackService.class);
        // Starting the service as well as binding it keeps it alive when onStop unbinds.
        startService(service);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop() {
        // The listener is detached while playbackService is still set, before unbinding.
        if (serviceBound) {
            playbackService.clearListener(playbackListener);
            unbindService(serviceConnection);
            serviceBound = false;
            playbackService = null;
        }
        super.onStop();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 42) {
            return;
        }
        // An empty result, as when the request is cancelled, counts as a denial: the live setting
        // is turned off, push is disabled and a toast is shown.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            getSharedPreferences("bias_radio", MODE_PRIVATE).edit().putBoolean("live_dj_notifications_enabled", false).apply();
            PushRegistry.disablePush(this);
            Toast.makeText(this, R.string.notification_permission_denied, Toast.LENGTH_LONG).show();
            return;
        }
        PushRegistry.enablePush(this);
    }

    @Override
    public final void onDestroy() {
        // Stops any running color animation as the activity goes away.
        if (colorAnimator != null) colorAnimator.cancel();
        super.onDestroy();
    }

    public static final int INITIAL_VALUE = 0;
    public String currentTitle = "";
}
