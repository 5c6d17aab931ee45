/*
 * Robolectric tests drive the match detail screen against a stub server and check what the app
 * hands to MediaPlayer: which stream address plays, how a quality change and an unknown video id
 * are handled, that play reports are stored, and that a paid preview stops while a free stream
 * plays on. Setup marks Wi-Fi as connected, opens the main screen and then registers a create
 * listener that records every MediaPlayer the app builds, in creation order. The helpers playing,
 * last, source and plays read that list, so tests open a screen that makes a player before calling
 * them. After each test MatchTest.pagesShown runs.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.match.MatchDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The player fetches the stream of an id from the video service, picks a quality and plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * One stub server per test instance: baseUrl() is the prefix of every expected stream address,
     * and store() holds the matches and videos that tests copy and extend.
     */
    private final StubServer server = StubServerRule.start();
    /**
     * Each MediaPlayer created after setup, appended by the create listener; the newest is always
     * at the end.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The app starts (registering the player); the host stands in for the device decoder. */
    @Before
    public void startApp() {
        // The connectivity service gets a connected Wi-Fi network before the main screen opens, so
        // code that reads the active network finds one.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity"))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        MatchTest.open(MainActivity.class);
        // Every data source reports a 185000 ms duration with no preparation delay, so any stream
        // address the app sets can be prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        // Registered after the main screen opens, so players made before this line are not in the
        // list.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
    }

    @After
    public void pages() throws InterruptedException {
        MatchTest.pagesShown();
    }

    private MediaPlayer playing() throws InterruptedException {
        // Only the newest player is checked, so after a quality change or a reopen the wait is on
        // the replacement player rather than an earlier one that is still started.
        StubServerRule.idleUntil(() -> !players.isEmpty() && shadowOf(last()).getState() == ShadowMediaPlayer.State.STARTED);
        // The asserts repeat the wait's condition, so the method fails if the wait ended without
        // it holding.
        assertFalse("no player", players.isEmpty());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(last()).getState());
        return last();
    }

    /**
     * Throws IndexOutOfBoundsException when no player has been recorded yet.
     */
    private MediaPlayer last() { return players.get(players.size() - 1); }

    /** The address the player was given (DataSource keeps it in a private field). */
    private String source(MediaPlayer p) {
        try {
            // getDataSource returns Robolectric's DataSource object, not the address, so its
            // private dataSource string is read by reflection.
            java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            Object dataSource = shadowOf(p).getDataSource();
            return dataSource == null ? "" : (String) f.get(dataSource); // a new player has none yet
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into an unchecked failure of the test.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void liveMatchPlaysItsFirstStream() throws Exception {
        // Episode 1 is live; its player's address must start with the live path for live-1a.
        MatchTest.open(MatchDetailActivity.class, "key_episodeid", "1");
        assertTrue(source(playing()).startsWith(server.baseUrl() + "/player/stream/live/live-1a/"));
        MatchTest.pagesShown();
        // Takes the latest entry off StubServerRule.opened and drives it through pause, stop and
        // destroy, as leaving the screen does.
        StubServerRule.opened.remove(StubServerRule.opened.size() - 1).pause().stop().destroy();   // the user leaves: calls reach it no more
        // ShadowTelephonyManager keeps its listeners privately, so getListenersForFlags is called
        // reflectively to list those registered for call state.
        java.lang.reflect.Method calls = org.robolectric.shadows.ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        calls.setAccessible(true);
        // After destroy no call-state listener may remain, so the player no longer reacts to phone
        // calls.
        assertFalse(((Iterable<?>) calls.invoke(shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService("phone")),
                android.telephony.PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
    }

    @Test
    public void unknownIdShowsErrorTipAndRetryAsksAgain() throws Exception {
        // A copy of match 4 points at a video id with no stream and is stored as a new match,
        // leaving match 4 itself unchanged.
        JsonObject m = server.store().get("matches", "4").deepCopy();
        m.addProperty("recorded_id", "vod-gone");
        String id = server.store().create("matches", m).get("id").getAsString();
        MatchDetailActivity a = MatchTest.open(MatchDetailActivity.class, "key_episodeid", id);
        // Looks up the retry text of the error tip anywhere in the window.
        TextView retry = MatchTest.text(a.getWindow().getDecorView(), a.getString(R.string.player_error_tips_retry));
        // Requests already made for this id are counted first, so the check below proves one click
        // adds exactly one more, however many the first load made.
        int asked = count("vid=vod-gone");
        retry.performClick();
        StubServerRule.idleUntil(() -> count("vid=vod-gone") > asked);
        assertEquals(asked + 1, count("vid=vod-gone"));
    }

    /**
     * Counts recorded requests whose query contains the fragment; requests with a null query are
     * skipped.
     */
    private int count(String query) {
        int n = 0;
        // Iteration holds the request list's lock, so it does not race with code that appends
        // under the same lock.
        synchronized (server.requests()) {
            for (StubServer.Recorded r : server.requests()) if (r.query != null && r.query.contains(query)) n++;
        }
        return n;
    }

    @Test
    public void qualityChangeReprepatesWithOtherStreamAndIsKept() throws Exception {
        // Episode 2 is finished, so its highlights video vod-2h plays, starting on the 800 stream.
        MatchDetailActivity a = MatchTest.open(MatchDetailActivity.class, "key_episodeid", "2");   // finished: its highlights
        String first = source(playing());
        assertTrue(first, first.startsWith(server.baseUrl() + "/player/stream/vod/vod-2h/") && first.contains("/mp4_800."));
        ListView clarity = a.findViewById(R.id.listview_player_clarity);
        // Scans the clarity adapter for the item whose clarity type is 高清 and clicks that row,
        // which must move playback to the 1300 stream.
        for (int i = 0; i < clarity.getAdapter().getCount(); i++) {
            if ("高清".equals(((com.ralreren.airjordanplayer.ui.data.ClarityItem) clarity.getAdapter().getItem(i)).getClarityType())) {
                clarity.performItemClick(null, i, i);
            }
        }
        // The wait ends once the newest player's address names the 1300 stream.
        StubServerRule.idleUntil(() -> source(last()).contains("/mp4_1300."));
        assertTrue(source(playing()).contains("/vod-2h/mp4_1300."));
        // Finishing and reopening episode 2 checks that the chosen quality is kept: the new screen
        // must again play the 1300 stream.
        a.finish();
        MatchTest.open(MatchDetailActivity.class, "key_episodeid", "2");
        // Waits until more than two players exist, which the test expects only after the reopen,
        // so playing() looks at the reopened screen's player.
        StubServerRule.idleUntil(() -> players.size() > 2);
        assertTrue(source(playing()).contains("/mp4_1300."));
    }

    @Test
    public void playReportsReachTheStatsAddress() throws Exception {
        MatchTest.open(MatchDetailActivity.class, "key_episodeid", "2");
        playing();
        // The stub server stores each play report under play_reports with its vid; the wait gives
        // the report time to arrive.
        StubServerRule.idleUntil(() -> !server.store().find("play_reports", "vid", "vod-2h").isEmpty());
        assertFalse(server.store().find("play_reports", "vid", "vod-2h").isEmpty());
    }

    /** From a match screen, a paid stream's preview plays and ends in the member tip; a free stream plays on. */
    @Test
    public void paidPreviewEndsInMemberTipAndFreeStreamPlaysOn() throws Exception {
        JsonObject v = server.store().first("videos", "vid", "vod-4r").deepCopy();   // match 4's paid video, a 3 s preview
        // The copy gets a new vid and a 3 second preview on its mp4_800 stream, and is stored as a
        // new video so vod-4r stays as it was.
        v.addProperty("vid", "vod-4p");
        v.getAsJsonObject("pay").getAsJsonObject("mp4_800").addProperty("preview", 3);
        server.store().create("videos", v);
        // A copy of match 4 that records vod-4p; it is stored only when the paid screen opens
        // below.
        JsonObject m = server.store().get("matches", "4").deepCopy();
        m.addProperty("recorded_id", "vod-4p");
        // The free screen must be playing before the paid one opens, so both players exist at
        // once.
        MatchDetailActivity free = MatchTest.open(MatchDetailActivity.class, "key_episodeid", "2");
        StubServerRule.idleUntil(() -> plays("/vod-2h/"));
        MatchDetailActivity paid = MatchTest.open(MatchDetailActivity.class, "key_episodeid", server.store().create("matches", m).get("id").getAsString());
        StubServerRule.idleUntil(() -> plays("/vod-4p/"));
        // Right after start the preview-ended tip must not yet be shown.
        assertTrue(plays("/vod-4p/") && previewEnded(paid).isEmpty());
        // Each poll advances the main looper's clock by 200 ms so timed work on the main thread
        // runs, letting the 3 s preview run out without real waiting.
        StubServerRule.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return !previewEnded(paid).isEmpty();
        });
        assertFalse(previewEnded(paid).isEmpty());
        // Once the tip shows, the paid player is no longer STARTED, while the free screen's player
        // still plays and shows no tip.
        assertFalse(plays("/vod-4p/"));
        assertTrue(plays("/vod-2h/") && previewEnded(free).isEmpty());
    }

    /**
     * All text views in the window showing the preview-completed string; the list is empty while
     * the preview runs.
     */
    private List<TextView> previewEnded(MatchDetailActivity a) {
        return MatchTest.views(a.getWindow().getDecorView(), TextView.class, a.getString(R.string.player_tips_pre_watch_completed));
    }

    /** The player of this stream is playing. */
    private boolean plays(String stream) {
        // Only the first recorded player whose address contains the fragment is checked; a later
        // player for the same stream is not looked at.
        for (MediaPlayer p : players) if (source(p).contains(stream)) return shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
        return false;
    }
}
