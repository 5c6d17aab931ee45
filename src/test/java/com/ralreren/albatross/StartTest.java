/*
 * Robolectric tests of app start against the stub server. They cover the splash screen with or
 * without a launch ad, ad rotation from one launch to the next, the guide on first launch, Main's
 * tabs, the login prompt from the float button and the update dialog for each server version. The
 * helpers poll for the next started activity (next), idle the loop for a wall-clock time (idle)
 * and collect the text of visible views (texts). Tests that change the stub store restore it in
 * finally blocks, and @Before marks the app as already launched once.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralreren.albatross.activity.GuideActivity;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.SplashActivity;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.fragment.HomeFragment;
import com.ralreren.albatross.fragment.MatchFragment;
import com.ralreren.albatross.fragment.TeachingFragment;
import com.ralreren.albatross.fragment.community.CommunityFragment;
import com.ralreren.albatross.fragment.personal.PersonalFragment;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.login.SharedPrefs;
import com.letv.loginsdk.activity.LetvLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Splash (ad or not), Guide, Main's tabs, the update check and the ad's target. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final StubServer server = StubServerRule.start();

    @Before
    public void notFirstLaunch() {
        // first_into false sends the splash screen to Main rather than Guide;
        // firstLaunchShowsGuideThenMain sets it back to true.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "file_user_data", "first_into", false);
    }

    static Intent next(Activity a) throws InterruptedException {
        final Intent[] out = new Intent[1];
        StubServerRule.idleUntil(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
        return out[0];
    }

    static void idle(long ms) throws InterruptedException {
        // The deadline is wall-clock time; the loop keeps idling until then, so posted tasks and
        // server replies run in the meantime.
        long end = System.currentTimeMillis() + ms;
        StubServerRule.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible view adds nothing, and neither do any of its children, even visible ones.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        // Children are visited depth-first in layout order, each text ending in a newline.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Runs body with every launch ad's published flag set to on, then puts the old flags back. */
    private void publishAll(boolean on, Runnable body) {
        // Keyed by identity because Gson's JsonObject equality compares contents, so two ads with
        // equal fields would share one entry.
        java.util.Map<JsonObject, Boolean> old = new java.util.IdentityHashMap<>();
        for (JsonObject ad : server.store().collection("launch_screens")) {
            // Saves each ad's flag before overwriting it.
            old.put(ad, ad.get("published").getAsBoolean());
            ad.addProperty("published", on);
        }
        // The finally block restores the flags even when the body fails an assertion, so other
        // tests see the store's own data.
        try { body.run(); } finally { for (JsonObject ad : old.keySet()) ad.addProperty("published", old.get(ad)); }
    }

    @Test
    public void splashShowsTheAdWithCountdownAndSkipOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.tv_skip);
        assertTrue(StubServerRule.idleUntil(() -> skip.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.poster).getVisibility());
        // Strips every non-digit from the countdown label, so a label holding 3 and other
        // characters yields 3.
        int seconds = Integer.parseInt(skip.getText().toString().replaceAll("\\D", ""));
        assertTrue(seconds >= 2);
        // The countdown must tick down by one second while the loop idles.
        assertTrue(StubServerRule.idleUntil(() -> skip.getText().toString().contains(String.valueOf(seconds - 1))));
        skip.performClick();
        // Skip starts Main at once, without waiting for the countdown.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithoutAdGoesStraightToMain() throws Exception {
        // With no published ad, Main must start without the skip label ever being shown.
        publishAll(false, () -> {
            try {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
                assertEquals(View.GONE, splash.findViewById(R.id.tv_skip).getVisibility());
            } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
    }

    @Test
    public void firstLaunchShowsGuideThenMain() throws Exception {
        // Overrides the @Before value for this test only.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "file_user_data", "first_into", true);
        publishAll(false, () -> {
            try {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                Intent guide = next(splash);
                assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
                GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
                g.findViewById(R.id.layout_start).performClick();
                assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
                // The guide clears first_into; the default of true means a missing key fails too.
                assertFalse(SharedPrefs.getBoolean2(g, "file_user_data", "first_into", true));
            } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
    }

    /** Ads 3 (unpublished) and 4 (ended) never show; 1 and 2 take turns launch by launch. */
    @Test
    public void adsAreFilteredByFlagAndDatesAndRotatePerLaunch() throws Exception {
        // Three launches record each ad's countdown start, which tells the ads apart.
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
            SplashActivity splash = c.get();
            TextView skip = splash.findViewById(R.id.tv_skip);
            assertTrue(StubServerRule.idleUntil(() -> skip.getVisibility() == View.VISIBLE));
            shown[i] = Integer.parseInt(skip.getText().toString().replaceAll("\\D", ""));
            // Waits until the ad list the server returned is cached; masters.jpg belongs to a
            // shown ad.
            assertTrue(StubServerRule.idleUntil(() -> String.valueOf(ACache.get(splash).getString("data_ad")).contains("masters.jpg")));
            // Gives the cache 300 ms more before checking that the filtered-out ads' images never
            // entered it.
            idle(300);
            String cached = ACache.get(splash).getString("data_ad");
            assertFalse(cached, cached.contains("draft.jpg") || cached.contains("old.jpg"));
            // Destroying the activity makes the next pass a new launch, which moves the rotation
            // on.
            c.pause().stop().destroy();
        }
        // showSeconds: ad 1 has 3, ad 2 has 2
        assertNotEquals(shown[0], shown[1]);
        // Ads 1 and 2 alternate, so launches one and three show the same ad and launch two a
        // different one.
        assertEquals(shown[0], shown[2]);
    }

    @Test
    public void adTapOpensMainWhichOpensTheAdTarget() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View poster = splash.findViewById(R.id.poster);
        assertTrue(StubServerRule.idleUntil(() -> poster.getVisibility() == View.VISIBLE));
        poster.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Which ad is shown depends on the rotation, so both target types are accepted and checked
        // below.
        String adType = main.getStringExtra("ad_type");
        assertTrue(adType.equals("teaching") || adType.equals("web"));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Main opens the ad's target itself, from the extras Splash passed on.
        Intent target = next(m);
        if (adType.equals("teaching")) {
            assertEquals(TeachingDetailActivity.class.getName(), target.getComponent().getClassName());
            assertEquals("101", target.getStringExtra("id"));
            // the episode opens with its player
            TeachingDetailActivity t = StubServerRule.open(TeachingDetailActivity.class, target);
            assertTrue(StubServerRule.idleUntil(() -> texts(t.getWindow().getDecorView()).contains("握杆与站姿")));
            // The episode must also start playing id 101.
            TeachingTest.plays(t, "101");
        } else {
            assertEquals("http://golf.example/h5/masters", target.getStringExtra("url"));
        }
    }

    @Test
    public void mainTabsSwitchAndHomeShowsServerData() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = m.findViewById(R.id.fragment_lay);
        // Waits for a home section title loaded from the server before reading the screen.
        assertTrue(StubServerRule.idleUntil(() -> texts(root).contains("积分商城")));
        String home = texts(root);
        assertTrue(home, home.contains("热门赛事") && home.contains("中国高尔夫公开赛"));
        // Tabs pair up with the fragments below; the loop ends on home to check it is shown again.
        int[] tabs = {R.id.rb_learning_id, R.id.rb_community_id, R.id.rb_competition_id, R.id.rb_mine_id, R.id.rb_home_id};
        Class<?>[] shown = {TeachingFragment.class, CommunityFragment.class, MatchFragment.class, PersonalFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            m.findViewById(tabs[i]).performClick();
            // Idles so the fragment transaction from the click is committed before the check.
            idle(500);
            assertEquals(shown[i].getSimpleName(), visibleTab(m));
        }
        assertTrue(texts(root).contains("积分商城"));
    }

    /** The tab fragments shown in fragment_lay. */
    private static String visibleTab(MainActivity m) {
        String out = "";
        // Joins the names of every shown fragment in the container, so two visible tabs give a
        // joined name and fail the check.
        for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_lay && f.isAdded() && !f.isHidden()) out += f.getClass().getSimpleName();
        }
        return out;
    }

    @Test
    public void floatButtonAsksForLoginWhenLoggedOut() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.rb_community_id).performClick();
        // Lets the community tab's switch finish before the float button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        m.floatView.performClick();
        assertEquals(LetvLoginActivity.class.getName(), next(m).getComponent().getClassName());
    }

    @Test
    public void updateDialogOnlyForNewerServerVersion() throws Exception {
        // Each row is {server version, last forced version, expected dialog}. The rows assume the
        // installed version is at least 1.0 and below both 1.0.1 and 1.2.
        for (String[] v : new String[][]{{"1.0", "0.9", "no"}, {"0.9.9", "0.9", "no"}, {"1.0.1", "0.9", "optional"}, {"1.10", "1.2", "forced"}}) {
            JsonObject ver = new JsonObject();
            ver.addProperty("title", "新版本 " + v[0]);
            ver.addProperty("desc", "修复问题");
            ver.addProperty("version_info", v[0]);
            ver.addProperty("last_force_version_info", v[1]);
            ver.addProperty("effect_time", "2020-01-01 00:00:00");
            ver.addProperty("channel_url", "/albatross/v1/app/packages/albatross-" + v[0] + ".apk");
            // Adds this version to the store; finally deletes it so the next row and other tests
            // do not see it.
            JsonObject stored = server.store().create("app_versions", ver);
            try {
                ShadowDialog.reset();
                // Clearing the recorded requests makes the wait below see only this launch's
                // version request.
                server.requests().clear();
                Robolectric.buildActivity(MainActivity.class).setup();
                StubServerRule.idleUntil(() -> server.requests().toString().contains("/app/version"));
                // The dialog appears after the reply, so the loop idles a further 500 ms.
                idle(500);
                Dialog d = ShadowDialog.getLatestDialog();
                // The version string labels a failed assertion; a dialog must appear exactly when
                // the row does not expect "no".
                assertEquals(v[0], v[2].equals("no"), d == null);
                if (d != null) {
                    String t = texts(d.getWindow().getDecorView());
                    assertTrue(t, t.contains("新版本 " + v[0]));
                    // Only a forced update offers the quit button and cannot be cancelled.
                    assertEquals(v[0], v[2].equals("forced"), t.contains(RuntimeEnvironment.getApplication().getString(R.string.quit)));
                    assertEquals(v[0], v[2].equals("forced"), !shadowOf(d).isCancelable());
                }
            } finally {
                server.store().delete("app_versions", stored.get("id").getAsLong());
            }
        }
    }
}
