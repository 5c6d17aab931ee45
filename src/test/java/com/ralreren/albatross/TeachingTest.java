/*
 * Robolectric tests drive the teaching tab, the tag editor, an episode page, challenge screens,
 * the main screen's challenge reminder and the event pages against the stub server that
 * StubServerRule starts, checking both the texts on screen and the records the server's store
 * holds. StubServerRule.start runs the server once per JVM, so records made by one test are still
 * there in the next; some tests delete what they add because others count those records. Screens
 * are opened through StubServerRule.open, so TestApp closes them when the test ends, and the
 * view-tree helpers at the end poll the main looper until a text appears or a time limit passes.
 * Each test ends signed out.
 */
package com.ralreren.albatross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.event.OperatedEventActivity;
import com.ralreren.albatross.activity.event.OperatedEventHomeActivity;
import com.ralreren.albatross.activity.personal.MomentDetailActivity;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.activity.teaching.TeachingTagsActivity;
import com.ralreren.albatross.activity.teaching.challenge.TeachingChallengeActivity;
import com.ralreren.albatross.custom.dialog.ChallengeTipsDialog;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.fragment.TeachingFragment;
import com.ralreren.albatross.news.NewsVideoTextActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.greenrobot.eventbus.EventBus;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;

/** Teaching tab, tags, an episode, challenges and events, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {
    /**
     * The server's store is shared by every test instance, since start() creates the server only
     * on its first call; a later call made under a new app also clears the session singletons.
     */
    private final Store store = StubServerRule.start().store();

    /**
     * Signing out after every test keeps the session from signIn out of the next test, which may
     * expect to start signed out.
     */
    @After
    public void out() {
        StubServerRule.signOut();
    }

    @Test
    public void tabListsTheChosenTagsItems() throws Exception {
        View tab = teachingTab();
        shows(tab, "挥杆基础第一课", "推杆");
        // At first the tab shows the first tag's items, so an item of another tag must not be
        // listed yet.
        assertTrue(!texts(tab).contains("推杆的节奏"));
        // an item opens as the news of its type: a video item plays its video
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.layout_main_listview)).getRefreshableView();
        // Rows are counted after the headers; getView then builds the first data row directly,
        // without waiting for a layout pass.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("上杆的转肩", ((TextView) row.findViewById(R.id.tv_title_right)).getText().toString());
        row.findViewById(R.id.layout_item_right).performClick();
        // getNextStartedActivity only reads the intent Robolectric recorded; the test opens the
        // screen itself with that intent.
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(NewsVideoTextActivity.class.getName(), next.getComponent().getClassName());
        NewsVideoTextActivity news = StubServerRule.open(NewsVideoTextActivity.class, next);
        shows(news.getWindow().getDecorView(), "上杆时肩膀的转动");
        // plays taps through the player's mobile-data tip and waits for a stream request carrying
        // vid=102.
        plays(news, "102");
        tagView(tab, "推杆").performClick();
        // Switching tags reloads the list, so the wait needs both the new tag's item and the
        // absence of the old one.
        assertTrue(waitFor(() -> texts(tab).contains("推杆的节奏") && !texts(tab).contains("上杆的转肩")));
        // the challenge card shows the newest challenge and opens it
        assertTrue(texts(tab).contains("一杆进洞挑战"));
        // The start button on the challenge card is expected to open challenge "1".
        tab.findViewById(R.id.bt_start_challenger).performClick();
        next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(TeachingChallengeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("challengeId"));
    }

    @Test
    public void savingTagsChangesTheTab() throws Exception {
        // Tags are saved per user, so the test signs in first and then looks for the row of user
        // "1".
        StubServerRule.signIn();
        View tab = teachingTab();
        shows(tab, "切杆");
        tab.findViewById(R.id.tv_goto_more).performClick();
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        TeachingTagsActivity tags = StubServerRule.open(TeachingTagsActivity.class, next);
        View root = tags.getWindow().getDecorView();
        shows(root, "体能");
        chip(root, "切杆").performClick();   // off
        chip(root, "沙坑").performClick();   // on
        chip(root, "体能").performClick();   // on
        // The title bar's right button saves the choice; the store row appears only once that
        // request has landed.
        tags.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> !store.find("user_tags", "user_id", "1").isEmpty()));
        // The ids are compared as stored JSON text, so their order matters as much as the set.
        assertEquals("[\"1\",\"2\",\"4\",\"5\"]", store.find("user_tags", "user_id", "1").get(0).get("tag_ids").toString());
        assertTrue(waitFor(() -> texts(tab).contains("沙坑") && !texts(tab).contains("切杆")));
    }

    @Test
    public void keepingOneTagBesidesTheFirstSavesIt() throws Exception {
        StubServerRule.signIn();
        // Rows are deleted by their own "id" element, leaving user "1" with no saved tags.
        for (JsonObject saved : store.find("user_tags", "user_id", "1")) store.delete("user_tags", saved.get("id"));   // the default tags
        View tab = teachingTab();
        shows(tab, "切杆");
        tab.findViewById(R.id.tv_goto_more).performClick();
        TeachingTagsActivity tags = StubServerRule.open(TeachingTagsActivity.class, shadowOf((Activity) tab.getContext()).getNextStartedActivity());
        View root = tags.getWindow().getDecorView();
        shows(root, "切杆");
        chip(root, "切杆").performClick();   // off: 推杆 is left beside the fixed 挥杆
        tags.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> !store.find("user_tags", "user_id", "1").isEmpty()));
        // Only two ids are saved, although one chip was switched off.
        assertEquals("[\"1\",\"2\"]", store.find("user_tags", "user_id", "1").get(0).get("tag_ids").toString());
        store.delete("user_tags", store.find("user_tags", "user_id", "1").get(0).get("id"));   // other tests start from the default tags
    }

    @Test
    public void episodeShowsItsDataAndALikeReachesTheServer() throws Exception {
        StubServerRule.signIn();
        // The "id" extra names an episode directly; the next test opens a screen by its teaching
        // instead.
        TeachingDetailActivity a = StubServerRule.open(TeachingDetailActivity.class, new Intent().putExtra("id", "102"));
        View root = a.getWindow().getDecorView();
        shows(root, "上杆的转肩", "上杆时肩膀的转动", "挥杆基础第一课");
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.layout_main_list_view)).getRefreshableView();
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());   // the teaching's episodes
        // Index 0 of the wrapped adapter is the header row, which holds the episode's like button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.like).performClick();   // the header's like
        // likesOf keeps only the LIKE rows among the video's stats, so other stats kinds don't
        // satisfy the wait.
        assertTrue(waitFor(() -> !likesOf("102").isEmpty()));
        assertEquals("1", likesOf("102").get(0).get("user_id").getAsString());
        // The on-screen count changes only after the server's answer is read, hence another wait.
        assertTrue(waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.likes_count)).getText().toString())));
    }

    @Test
    public void anEpisodeOpenedByItsTeachingPlaysTheFirstEpisode() throws Exception {
        // With only "teachingId", the screen picks the teaching's first episode itself; getAlbumId
        // shows it chose "104".
        TeachingDetailActivity a = StubServerRule.open(TeachingDetailActivity.class, new Intent().putExtra("teachingId", "2"));
        shows(a.getWindow().getDecorView(), "推杆的节奏", "钟摆式推杆");
        assertEquals("104", a.getAlbumId());
    }

    @Test
    public void signingUpChangesTheChallengeStatus() throws Exception {
        StubServerRule.signIn();
        TeachingChallengeActivity a = challenge("2", "VIDEO");
        TextView signUp = a.findViewById(R.id.tv_start_sign_up);
        // The sign-up text appears only after the challenge's status has loaded, so it is awaited
        // before the tap.
        assertTrue(waitFor(() -> "先报名".contentEquals(signUp.getText())));
        signUp.performClick();
        assertTrue(waitFor(() -> "已报名".contentEquals(signUp.getText())));
        // Exactly one sign-up row is expected, so a repeated request would fail here.
        assertEquals(1, store.find("challenge_signups", "challenge_id", "2").size());
        assertEquals("1", store.find("challenge_signups", "challenge_id", "2").get(0).get("user_id").getAsString());
    }

    @Test
    public void anEndedChallengeSaysSoAndAnEntryRefreshesToApplied() throws Exception {
        // Challenge "3" is in the store as ended; its apply text is checked without signing in.
        shows(challenge("3", "IMAGE").findViewById(R.id.tv_apply_complete), "活动已结束");
        TeachingChallengeActivity open = challenge("1", "IMAGE");
        assertTrue(waitFor(() -> entries(open).size() == 1));
        assertEquals("离旗杆只有半米！", entries(open).get(0).getMessage());
        StubServerRule.signIn();   // the screen refreshes after sign-in
        shows(open.findViewById(R.id.tv_start_sign_up), "先报名");
        // Without settling, the refresh after sign-in could land after the entry below and hide
        // it.
        StubServerRule.settle();   // the refresh after sign-in has landed
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", "1");
        entry.addProperty("type", "TEXT");
        // The message gets 120 extra characters so that its row offers the expand control tapped
        // at the end.
        entry.addProperty("message", "我的挑战" + new String(new char[120]).replace('\0', '长'));
        JsonObject item = new JsonObject();
        item.addProperty("challenge_id", "1");
        entry.add("challenge_item", item);
        // The entry is tied to challenge "1" through its nested challenge_item, which is how the
        // challenge's entries are found.
        store.create("moments", entry);
        EventBus.getDefault().post(new TeachingChallengesEntity());   // as publishing posts after an entry
        shows(open.findViewById(R.id.tv_apply_complete), "已参与挑战");
        assertTrue(waitFor(() -> entries(open).get(0).getMessage().startsWith("我的挑战")));   // the entries reload after the status
        RecyclerView rv = open.findViewById(R.id.layout_teach_challenge_recycler);
        // Position 0 is the challenge's header; position 1 is the first entry.
        rv.scrollToPosition(1);                                          // under the challenge's header
        View[] row = new View[1];
        // The lambda cannot assign a local variable, so the found row is passed out through a
        // one-element array.
        assertTrue(waitFor(() -> (row[0] = rv.getLayoutManager().findViewByPosition(1)) != null));
        CommunityTest.pastFastClickGuard();
        row[0].findViewById(R.id.expand).performClick();
        // The row is looked up again after the tap because the list may rebind or replace its view
        // when the text changes.
        assertTrue(waitFor(() -> (row[0] = rv.getLayoutManager().findViewByPosition(1)) != null
                && "收起".equals(((TextView) row[0].findViewById(R.id.expand)).getText().toString())));
    }

    @Test
    public void tappingACommentInAChallengeEntryOpensThatEntry() throws Exception {
        // Gson builds the record with a nested comment from user "3"; the id the store gives it is
        // kept for the final check and clean-up.
        String id = store.create("moments", new Gson().fromJson("{\"user_id\": \"2\", \"type\": \"TEXT\", \"message\": \"十连中！\","
                + " \"challenge_item\": {\"challenge_id\": \"2\"}, \"comments\": [{\"id\": \"1\", \"type\": \"COMMENTS\","
                + " \"message\": \"厉害！\", \"source_user\": {\"user_id\": \"3\", \"nickname\": \"小鸟\"}}]}", JsonObject.class))
                .get("id").getAsString();
        TeachingChallengeActivity a = challenge("2", "VIDEO");   // its one entry
        RecyclerView rv = a.findViewById(R.id.layout_teach_challenge_recycler);
        assertTrue(waitFor(() -> entries(a).size() == 1));
        rv.scrollToPosition(1);                                          // under the challenge's header
        View[] row = new View[1];
        // The row's nested comment list is filled separately, so the wait needs its one child as
        // well as the row.
        assertTrue(waitFor(() -> (row[0] = rv.getLayoutManager().findViewByPosition(1)) != null
                && ((RecyclerView) row[0].findViewById(R.id.list_comment)).getChildCount() == 1));
        ((RecyclerView) row[0].findViewById(R.id.list_comment)).getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("momentId"));
        store.delete("moments", id);   // other tests count the entries
    }

    @Test
    public void mainRemindsOfTheOpenChallengeOnceADay() throws Exception {
        // The reminder is only for a signed-in user with an open challenge, so the test signs in
        // first.
        StubServerRule.signIn();
        StubServerRule.open(MainActivity.class, null);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChallengeTipsDialog));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.btn_confirm).performClick();
        // The intent is read from the application's shadow rather than from the main screen's.
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Publish type 3 with challenge "1" is the intent the reminder's confirm button is
        // expected to start.
        assertEquals(3, publish.getIntExtra("type_publish", 0));
        assertEquals("1", publish.getStringExtra("challenge_id"));
        StubServerRule.open(MainActivity.class, null);
        // A condition that is never true just runs the looper for three seconds, long enough for a
        // second reminder to appear.
        waitFor(() -> false, 3000);
        // The latest dialog still being the first one shows a second opening on the same day
        // raised no reminder.
        assertTrue(ShadowDialog.getLatestDialog() == tips);
    }

    @SuppressWarnings("unchecked")
    private static List<CommunityEntity> entries(TeachingChallengeActivity a) {
        RecyclerView rv = a.findViewById(R.id.layout_teach_challenge_recycler);
        return ((BaseQuickAdapter<CommunityEntity, ?>) rv.getAdapter()).getData();
    }

    @Test
    public void theEventsTileOpensTheEventsListAndAnEvent() throws Exception {
        MainActivity main = StubServerRule.open(MainActivity.class, null);
        shows(main.findViewById(R.id.fragment_lay), "活动");
        // The fourth home icon is the events tile, whose text the previous line waited for.
        main.findViewById(R.id.layout_home_icon_4).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OperatedEventHomeActivity.class.getName(), next.getComponent().getClassName());
        OperatedEventHomeActivity home = StubServerRule.open(OperatedEventHomeActivity.class, next);
        RecyclerView list = home.findViewById(R.id.rv_message);
        shows(list, "晒晒你的球场");
        // find returns the title's TextView; the loop climbs to the list's direct child, the row
        // that tap takes.
        View row = find(list, "晒晒你的球场");
        while (row.getParent() != list) row = (View) row.getParent();
        CommunityTest.tap(list, row);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(OperatedEventActivity.class.getName(), next.getComponent().getClassName());
        // The event is expected to be passed on by its id, "2".
        assertEquals("2", next.getStringExtra("activityID"));
        shows(StubServerRule.open(OperatedEventActivity.class, next).findViewById(R.id.des), "拍下你最爱的球场，和球友们分享。");
    }

    @Test
    public void anEventsMomentsPage() throws Exception {
        OperatedEventActivity event = StubServerRule.open(OperatedEventActivity.class, new Intent()
                .putExtra("activityID", "2").putExtra("activityType", "LIFESHOW"));
        shows(event.findViewById(R.id.des), "拍下你最爱的球场，和球友们分享。");
        // The first page holds 20 moments; the adapter is null until the page has loaded.
        assertTrue(waitFor(() -> grid(event).getAdapter() != null && grid(event).getAdapter().getCount() == 20));
        pager(event).setRefreshing(true);   // a pull-up asks for the next page
        // 23 is every moment of event "2" in the store, as the next line checks, so the second
        // page adds three.
        assertTrue(waitFor(() -> grid(event).getAdapter().getCount() == 23));
        assertTrue(store.find("moments", "lifeshow_id", "2").size() == 23);
        // Signing in after the grid loaded checks that the like still reaches the server under the
        // new session.
        StubServerRule.signIn();
        AdapterView<?> grid = grid(event);
        String first = ((ActivitiesEntity) grid.getAdapter().getItem(0)).getId();
        // The heart is tapped on a view freshly built by getView for item 0, not on one laid out
        // on screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_heart).performClick();
        assertTrue(waitFor(() -> store.find("favorites", "moment_id", first).size() == 1));
        assertEquals("1", store.find("favorites", "moment_id", first).get(0).get("user_id").getAsString());
        assertTrue(waitFor(() -> ((ActivitiesEntity) grid.getAdapter().getItem(0)).isLoginedUserLike()));   // the answer was read
    }

    @Test
    public void anEventTheUserHasAMomentInSaysHeJoined() throws Exception {
        StubServerRule.signIn();
        // an event the user has a moment in
        JsonObject m = new JsonObject();
        // A moment with lifeshow_id "3" and user "1" marks the user as taking part; it stays in
        // the store afterwards.
        m.addProperty("lifeshow_id", "3");
        m.addProperty("user_id", "1");
        store.create("moments", m);
        OperatedEventActivity event = StubServerRule.open(OperatedEventActivity.class, new Intent()
                .putExtra("activityID", "3").putExtra("activityType", "LIFESHOW"));
        TextView join = event.findViewById(R.id.btn_join);
        shows(join, "您已参加此次活动");
    }

    // ---- helpers

    private List<JsonObject> likesOf(String video) {
        List<JsonObject> out = store.find("video_stats", "video_id", video);
        // Only rows whose stats_type is LIKE are kept; every row is assumed to have that field.
        out.removeIf(o -> !"LIKE".equals(o.get("stats_type").getAsString()));
        return out;
    }

    /**
     * The grid is the refreshable view inside the page's pull-to-refresh wrapper.
     */
    private static AdapterView<?> grid(FragmentActivity a) { return pager(a).getRefreshableView(); }

    /** The newest page's grid. */
    private static PullToRefreshGridView pager(FragmentActivity a) {
        // The first fragment that has a view and argument "type" 0 is taken; a fragment without
        // arguments would throw here.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("type") == 0) return f.getView().findViewById(R.id.gridview);
        }
        throw new AssertionError("no page");
    }

    private static TeachingChallengeActivity challenge(String id, String type) {
        // The challenge screen needs both its id and its type, such as VIDEO or IMAGE.
        return StubServerRule.open(TeachingChallengeActivity.class, new Intent().putExtra("challengeId", id)
                .putExtra("challengeType", type));
    }

    /** Main, then the teaching tab's button: the tab's root view. */
    private static View teachingTab() throws InterruptedException {
        MainActivity main = StubServerRule.open(MainActivity.class, null);
        // The radio button switches tabs; the short wait lets the fragment transaction and its
        // layout run before the search.
        main.findViewById(R.id.rb_learning_id).performClick();
        waitFor(() -> false, 300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeachingFragment) return f.getView();
        }
        throw new AssertionError("no teaching tab");
    }

    private static View tagView(View tab, String name) {
        // The tags sit in the first child of the horizontal list, and a tag matches when its texts
        // contain the name.
        ViewGroup row = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.layout_tags_hlistview)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) if (texts(row.getChildAt(i)).contains(name)) return row.getChildAt(i);
        throw new AssertionError("no tag " + name);
    }

    private static View chip(View root, String name) {
        // Unlike tagView, find needs the exact text, so a chip whose name merely contains the one
        // asked for is not taken.
        View v = find(root, name);
        if (v == null) throw new AssertionError("no chip " + name);
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first in child order: the first TextView whose whole text equals the wanted one
        // wins, and null means none.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** All texts shown under v, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is invisible or gone is skipped along with its whole subtree, so texts holds
        // only what is shown.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Waits until the texts under root hold each of these, else fails showing the texts. */
    static void shows(View root, String... wanted) throws InterruptedException {
        // On failure the message lists the texts shown and at most the last 12 server requests;
        // Math.max covers fewer requests.
        if (!waitFor(() -> { for (String w : wanted) if (!texts(root).contains(w)) return false; return true; })) {
            List<?> r = StubServerRule.start().requests();
            throw new AssertionError("not shown: " + java.util.Arrays.toString(wanted) + " in\n" + texts(root)
                    + "\nafter " + r.subList(Math.max(0, r.size() - 12), r.size()));
        }
    }

    /**
     * The default limit is ten seconds, half of what StubServerRule.idleUntil allows.
     */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException { return waitFor(done, 10000); }

    /** Once the page has loaded, its player asks before playing on mobile data; going on, it fetches the video's stream. */
    static void plays(Activity a, String vid) throws InterruptedException {
        StubServerRule.settle();   // a network tip may show before the page hands the player its video
        TextView go = a.findViewById(R.id.tv_player_rectangle_bottom_tips);
        // The tip reads the continue text only once the player has asked before playing on mobile
        // data.
        assertTrue(waitFor(() -> "继续".contentEquals(go.getText())));
        go.performClick();
        // The wait passes when any recorded request mentions the video, for example "vid=102".
        assertTrue(StubServerRule.idleUntil(() -> StubServerRule.start().requests().toString().contains("vid=" + vid)));
    }

    /** Runs the main looper (and its clock, so layout passes run) until done() or the time is up. */
    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock on by 20 ms so delayed posts run, which plain
            // idle() in StubServerRule does not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last check after the deadline counts a condition met during the final sleep; with a
        // limit of 0 this is the only check.
        return done.getAsBoolean();
    }
}
