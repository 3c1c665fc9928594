/*
 * Robolectric tests of the main screen at start-up and of its social-link buttons. The first test
 * saves a stream choice and hands a real PlaybackService binder to the shadow application before
 * the activity is built, so the activity's bind connects to that exact instance. The second
 * declares the service unbindable, so the screen starts without playback. Link clicks are checked
 * through the intents the shadow activity records. Once activity checking is on, the shadow
 * package manager decides which VIEW intents can resolve.
 */
package com.ralritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets the application Robolectric sets up for it, so preferences written in one
     * test are not seen by the other.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheScreenSelectsTheSavedStreamAndBindsTheService() {
        // commit() writes synchronously, so the saved "flac" choice is in place before setup()
        // runs onCreate and reads it.
        app.getSharedPreferences("bias_radio", 0).edit().putString("selected_stream", "flac").commit();
        Intent intent = new Intent(app, PlaybackService.class);
        // create() runs the service's onCreate. Its onBind binder is then registered for this
        // intent, so the activity's bindService with an equal intent receives this same object,
        // which the assertSame below checks by identity.
        PlaybackService service = Robolectric.buildService(PlaybackService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, PlaybackService.class), service.onBind(intent));

        // setup() runs create, start, postCreate, resume and visible, so binding and starting the
        // service have both happened before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Exactly one quality button is selected, and it is the saved flac one.
        assertTrue(activity.flacButton.isSelected());
        assertFalse(activity.highButton.isSelected() || activity.mobileButton.isSelected());
        assertTrue(activity.serviceBound);
        assertSame(service, activity.playbackService);
        // The activity also starts the service, not only binds it. getNextStartedService removes
        // the recorded start it returns.
        assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // WRAP_CONTENT and MATCH_PARENT are negative, so a positive width shows the cover size was
        // computed as a pixel value during setup.
        assertTrue(activity.coverArtwork.getLayoutParams().width > 0);
        // dp(8) converts 8 dp to pixels at the test density. The main content's top padding must
        // be at least that.
        assertTrue(activity.findViewById(R.id.mainContent).getPaddingTop() >= activity.dp(8));
    }

    @Test
    public void socialLinksOpenTheirPagesAndViberFallsBackToTheWebsite() {
        // With the service unbindable, only the activity's own click handlers are exercised.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlaybackService.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // buttons and pages are parallel arrays. The i-th click must start an activity whose data
        // string is the i-th page, and for Viber that is its own scheme first.
        int[] buttons = {R.id.facebookButton, R.id.instagramButton, R.id.xButton, R.id.messengerButton, R.id.viberButton};
        String[] pages = {"https://www.facebook.com/streamstation", "https://www.instagram.com/streamstation",
                "https://x.com/Stream_Station", "https://www.m.me/streamstation", "viber://chat?number=+36301234567"};
        // Activity checking is off at this point, so every started intent is recorded whether or
        // not anything could handle it.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], shadow.getNextStartedActivity().getDataString());
        }

        // From here an unresolvable intent makes startActivity fail. The Viber scheme has no
        // handler, and only the website intent registered below does.
        shadowOf(app).checkActivities(true);
        // A ResolveInfo that only names a package and an activity is enough for the shadow package
        // manager to count the intent as resolvable.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.viber.com/")), browser);
        // The Viber click now falls back to the website, and the website is the started intent.
        activity.findViewById(R.id.viberButton).performClick();
        assertEquals("https://www.viber.com/", shadow.getNextStartedActivity().getDataString());

        // The Facebook page has no registered handler while checking is on, so the click ends in
        // the no_link_handler toast instead of an exception.
        activity.findViewById(R.id.facebookButton).performClick();
        assertEquals(activity.getString(R.string.no_link_handler), ShadowToast.getTextOfLatestToast());
    }
}
