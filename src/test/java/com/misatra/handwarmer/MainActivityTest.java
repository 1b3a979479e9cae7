/*
 * Drives the launcher activity under Robolectric from a fresh launch through the menu, the
 * chooser, one warmer screen and back, checking what is visible, which media player plays and
 * which ad events happen. setUp registers the three raw sounds with the media shadow, records
 * every MediaPlayer the activity creates, and starts the activity. Tests act through performClick
 * or lifecycle calls, then move the main looper's clock with idle so that delayed work and fades
 * run. Ad behaviour is read back only from log lines tagged InterstitialAd and AdView, kept in the
 * order they were written.
 */
package com.misatra.handwarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Raw resource id is appended to this prefix, giving the same data source the activity is
     * expected to open (see the warmer2 check).
     */
    private static final String SOUND = "android.resource://com.misatra.handwarmer/";
    /**
     * Every player the activity creates, in creation order, so players.get(0) is the first sound
     * started in a test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept beside the activity so a test can drive lifecycle steps such as pause.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The host's part: Robolectric plays no media, so it is told of each raw sound.
        for (int id : new int[] {R.raw.warmer1, R.raw.warmer2, R.raw.warmer3}) {
            // MediaInfo(400, 0) gives each sound a 400 ms duration and no preparation delay, so a
            // prepare finishes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND + id), new ShadowMediaPlayer.MediaInfo(400, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // idle(0) runs tasks already due on the main looper without moving the clock, settling
        // work posted during setup.
        idle(0);
    }

    /** Moves the clock on a frame (16 ms) at a time, running what falls due. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        // Splits the wait into 16 ms slices and ends with the remainder; idle(1500) runs 93 slices
        // of 16 ms and a last one of 12 ms, and idle(99) runs 6 slices and then 3 ms.
        for (long step = 0; step < millis; step += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - step)));
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int... ids) {
        for (int id : ids) {
            view(id).performClick();
        }
    }

    private static String ads() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("InterstitialAd") || item.tag.equals("AdView")) {
                // Keeps only each message's first word: the banner logs "banner …", the
                // interstitial logs "loaded …" or "shown …", so the result reads as an event
                // sequence.
                log.append(item.msg.split(" ")[0]).append(' ');
            }
        }
        return log.toString();
    }

    private static State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    @Test
    public void launchShowsMenuOverChooserAndRequestsAds() {
        int flags = activity.getWindow().getAttributes().flags;
        // Masking keeps just these two bits, so the check holds whatever other window flags are
        // set.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.choose_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.warmer_layout).getVisibility());
        // 40% of the 470 px display height; button1 and button2 are both 200x100.
        for (int id : new int[] {R.id.button1_start, R.id.button2_more}) {
            // The 0.94 scale from the comment above turns 200x100 into 188x94.
            assertEquals(188, view(id).getWidth());
            assertEquals(94, view(id).getHeight());
        }
        // Joined with ", " inside brackets, matching how the ad request prints its list of test
        // devices.
        String devices = String.join(", ", activity.getResources().getStringArray(R.array.devices_id));
        assertEquals("loaded " + activity.getString(R.string.adv_inter) + " for test devices [" + devices + "]",
                ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        assertEquals("loaded banner ", ads());
    }

    @Test
    public void startHidesMenuThenShowsInterstitialWhichReloads() {
        click(R.id.button1_start);
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        // The interstitial is expected exactly 100 ms after Start: nothing at 99 ms, shown at 100
        // ms.
        idle(99);
        assertEquals("loaded banner ", ads());
        idle(1);
        assertEquals("loaded banner shown loaded ", ads());
        List<ShadowLog.LogItem> interstitial = ShadowLog.getLogsForTag("InterstitialAd");
        // Entry 0 is the first load, 1 the show, and 2 the reload, which must carry the same ad
        // unit and devices.
        assertEquals(interstitial.get(0).msg, interstitial.get(2).msg);
    }

    @Test
    public void moreGamesOpensStoreOrElseWeb() {
        click(R.id.button2_more);
        // Without activity checking, Robolectric records the started intent even though nothing
        // handles market:.
        assertEquals(Uri.parse("market://search?q=pub:ExampleStudio"), shadowOf(activity).getNextStartedActivity().getData());

        // From here an intent that no activity resolves throws, so the market: link fails and the
        // activity must fall back to the http link that the registered browser filter accepts.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(R.id.button2_more);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/search?q=pub:ExampleStudio"), intent.getData());
    }

    @Test
    public void choosingWarmerShowsItsImages() {
        click(R.id.button1_start, R.id.choose2);
        assertEquals(View.INVISIBLE, view(R.id.textview).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.choose_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.warmer_layout).getVisibility());
        assertEquals(R.mipmap.warmer21, shadowOf(((ImageView) view(R.id.warmer2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.warmer22, shadowOf(((ImageView) view(R.id.warmer1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapTurnsWarmerOnThenOffIgnoringTapDuringFadeIn() {
        // Robolectric's frames move the clock on by themselves, so a fade would end in one idle; paused,
        // they follow the clock that idle() moves, and a fade takes its real time.
        ShadowChoreographer.setPaused(true);
        click(R.id.button1_start, R.id.choose2, R.id.warmer_layout);
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(SOUND + R.raw.warmer2), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        // At 1500 ms the fade-in is only partly done, so alpha lies strictly between 0.1 and 0.9.
        idle(1500);
        float alpha = view(R.id.warmer1).getAlpha();
        assertTrue(alpha > 0.1f && alpha < 0.9f);
        // A tap during the fade must be ignored: the player stays started.
        click(R.id.warmer_layout);
        assertEquals(State.STARTED, state(player));
        idle(1600);
        assertEquals(1f, view(R.id.warmer1).getAlpha(), 0.01f);

        click(R.id.warmer_layout);
        // END is the state after release, so turning off frees the player rather than pausing it.
        assertEquals(State.END, state(player));
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.warmer1).getVisibility());
        // The fade-out still shows warmer1 at 500 ms and hides it by 1100 ms.
        idle(600);
        assertEquals(View.INVISIBLE, view(R.id.warmer1).getVisibility());
    }

    @Test
    public void backReturnsToChooserAndShowsInterstitial() {
        // performClick calls the listener directly, so choose1 works while the menu is still
        // visible.
        click(R.id.choose1, R.id.warmer_layout, R.id.back);
        for (int id : new int[] {R.id.textview, R.id.choose_layout, R.id.menu}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, view(R.id.warmer_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.warmer1).getVisibility());
        assertEquals(State.END, state(players.get(0)));
        idle(100);
        assertEquals("loaded banner shown loaded ", ads());
    }

    @Test
    public void backKeyReturnsToMenuThenLeaves() {
        click(R.id.button1_start, R.id.choose3);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.warmer_layout).getVisibility());
        // The first back only returns to the menu; the second finishes the activity.
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsSound() {
        click(R.id.choose1, R.id.warmer_layout);
        idle(0); // the fade ends here, so none is left running into the next test
        // Pausing the activity must release a playing sound.
        controller.pause();
        assertEquals(State.END, state(players.get(0)));
    }
}
