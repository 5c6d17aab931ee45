/*
 * Robolectric tests cover the match tab, the all-matches list, a match's detail, reminders, news
 * pages, comments and viewers against a StubServer's seeded store. Screens are opened through
 * StubServerRule.open, which records their controllers. After each test, pagesShown waits for
 * every opened match screen's pager adapter. views, text and row find views by visible text,
 * scrolling lists until the text appears, and next reads started intents from the application.
 * Reminders are checked both in the server's reservations and in the app's content provider.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.match.MatchAllActivity;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.db.RSSProvider;
import com.ralreren.albatross.activity.match.VisitorsActivity;
import com.ralreren.albatross.news.GalaryActivity;
import com.ralreren.albatross.news.LifeShowRichtextActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.news.NewsRichtextActivity;
import com.ralreren.albatross.news.NewsVideoTextActivity;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The match tab, all matches, a match, reminders, news and comments, on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    /**
     * Gives the tests access to the server's store for seeding and assertions.
     */
    private final StubServer server = StubServerRule.start();

    /**
     * Signs in by writing the prefs directly: user "1", a nickname and LE_LOGIN as the login type,
     * with no request to the server.
     */
    @Before
    public void signIn() {
        UserCenterPrefs prefs = UserCenterPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId("1");
        prefs.setNickName("golfer");
        prefs.setLoginType(UserCenterPrefs.LoginType.LE_LOGIN);
    }

    /**
     * Extras come as key, value pairs. An odd count throws when the last key has no value.
     */
    static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return StubServerRule.open(c, i);
    }

    @After
    public void pages() throws InterruptedException {
        pagesShown();
    }

    /** A match screen opened has its pages (its quiz answer has landed) before the test's screens close. */
    static void pagesShown() throws InterruptedException {
        for (ActivityController<?> c : StubServerRule.opened) {
            if (c.get() instanceof MatchDetailActivity) {
                android.support.v4.view.ViewPager pager = c.get().findViewById(R.id.pager);
                StubServerRule.idleUntil(() -> pager.getAdapter() != null);
            }
        }
    }

    /** Visible views under root (of a class) whose text contains text; all of the class when text is null. */
    static <V extends View> List<V> views(View root, Class<V> c, String text) {
        List<V> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (c.isInstance(root) && (text == null || root instanceof TextView && ((TextView) root).getText().toString().contains(text))) out.add(c.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), c, text));
        return out;
    }

    /**
     * Idles until a match appears, then asserts and returns the first match in depth-first order.
     */
    static TextView text(View root, String text) throws InterruptedException {
        StubServerRule.idleUntil(() -> !views(root, TextView.class, text).isEmpty());
        List<TextView> v = views(root, TextView.class, text);
        assertFalse("no text " + text, v.isEmpty());
        return v.get(0);
    }

    /** The list row (child of the list) holding a text. */
    static View row(View root, String text) throws InterruptedException {
        // Waits until a ListView exists under root.
        StubServerRule.idleUntil(() -> !views(root, android.widget.ListView.class, null).isEmpty());
        for (android.widget.ListView l : views(root, android.widget.ListView.class, null)) {
            // Scrolls each list one position at a time, idling to lay out rows, until the text is
            // visible or the list ends.
            for (int i = 0; i < l.getCount() && views(root, TextView.class, text).isEmpty(); i++) {
                l.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        View v = text(root, text);
        while (!(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Reads from the application's shadow, so it catches starts from any activity.
     */
    static Intent next(Activity a) throws InterruptedException {
        StubServerRule.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void matchTabRowsShowStateAndOpenMatchesAndNews() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_competition_id).performClick();
        View root = main.getWindow().getDecorView();
        View live = row(root, "公开赛 第三轮");
        assertEquals(View.VISIBLE, live.findViewById(R.id.layout_live).getVisibility());
        assertEquals("预约", ((TextView) row(root, "公开赛 决赛轮").findViewById(R.id.tv_comp_rss)).getText().toString());
        assertEquals("回放", ((TextView) row(root, "名人赛 首轮").findViewById(R.id.tv_playback_button)).getText().toString());
        // Clears earlier starts so next returns the intent from this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(root, "公开赛 第三轮").findViewById(R.id.layout_comp_item).performClick();
        Intent match = next(main);
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        // The live row's match opens with episode id "1" as a string extra.
        assertEquals("1", match.getStringExtra("key_episodeid"));
        row(root, "领先者打出65杆").findViewById(R.id.match_item_overlay).performClick();
        Intent news = next(main);
        assertEquals(NewsRichtextActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("news_id"));
    }

    @Test
    public void allMatchesByDayRefreshPrependsLoadMoreAppends() throws Exception {
        // Adds 19 later matches, so there is more than one page to load.
        for (int i = 0; i < 19; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("name", "邀请赛 " + i);
            m.addProperty("match_name", "秋季邀请赛");
            m.addProperty("start_time", (2099) + "-01-" + (10 + i) + " 08:00:00");
            m.addProperty("end_time", (2099) + "-01-" + (10 + i) + " 18:00:00");
            server.store().create("matches", m);
        }
        MatchAllActivity all = open(MatchAllActivity.class);
        View root = all.getWindow().getDecorView();
        all.findViewById(R.id.view_tip).performClick();
        text(root, "公开赛 第三轮");
        PullToRefreshStickyListView list = all.findViewById(R.id.layout_all_listview);
        // The first page holds 20 items.
        assertEquals(20, list.getRefreshableView().getAdapter().getCount());
        // Refresh must put older items in front: item 0 becomes the one whose desc is checked.
        all.onRefresh();
        StubServerRule.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() > 20);
        assertEquals("首轮录像", ((com.ralreren.albatross.entity.match.MatchDetailEntity) list.getRefreshableView().getAdapter().getItem(0)).getDesc());
        int before = list.getRefreshableView().getAdapter().getCount();
        list.setRefreshing(true);
        StubServerRule.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() > before);
        int n = list.getRefreshableView().getAdapter().getCount();
        // The appended end of the list must be the last added match, number 18, which has the
        // latest start.
        assertEquals("邀请赛 18", ((com.ralreren.albatross.entity.match.MatchDetailEntity) list.getRefreshableView().getAdapter().getItem(n - 1)).getName());
    }

    @Test
    public void matchShowsDetailTabsViewersAndLike() throws Exception {
        MatchDetailActivity a = open(MatchDetailActivity.class, "key_episodeid", "2");
        View root = a.getWindow().getDecorView();
        text(root, "公开赛 第二轮");
        text(root, "共3人观看了比赛");
        assertEquals(View.VISIBLE, a.findViewById(R.id.radio_group).getVisibility());
        text(root, a.getString(R.string.race_news));
        text(root, "评论(");
        TextView likes = a.findViewById(R.id.tv_likes);
        assertEquals("1", likes.getText().toString());
        a.findViewById(R.id.like).performClick();
        // Waits until the store holds a LIKE from user 1 and the counter has gone from 1 to 2.
        StubServerRule.idleUntil(() -> server.store().find("video_stats", "user_id", "1").stream().anyMatch(s -> "LIKE".equals(s.get("stats_type").getAsString()))
                && "2".equals(likes.getText().toString()));
        assertTrue(server.store().find("video_stats", "user_id", "1").stream().anyMatch(s -> "2".equals(s.get("video_id").getAsString()) && "LIKE".equals(s.get("stats_type").getAsString())));
        assertEquals("2", likes.getText().toString());
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        text(root, "第二轮精彩集锦");
    }

    @Test
    public void reminderBookedFromRowShowsOnMatchAndInStoreThenCancelled() throws Exception {
        MatchAllActivity all = open(MatchAllActivity.class);
        View root = all.getWindow().getDecorView();
        if (all.findViewById(R.id.view_tip).getVisibility() == View.VISIBLE) all.findViewById(R.id.view_tip).performClick();
        row(root, "公开赛 决赛轮").findViewById(R.id.layout_subscribe).performClick();
        // Waits for the subscription manager to hold match "3".
        StubServerRule.idleUntil(() -> MatchSubscriptionManager.getInstance().subscribedIds.contains("3"));
        assertEquals(1, server.store().find("reservations", "match_id", "3").size());
        assertEquals("已预约", ((TextView) row(root, "公开赛 决赛轮").findViewById(R.id.tv_comp_rss)).getText().toString());
        // The booking must also reach the app's reminder provider.
        assertTrue(storedReminders().contains("3"));
        MatchDetailActivity a = open(MatchDetailActivity.class, "key_episodeid", "3");
        TextView order = a.findViewById(R.id.live_rss);
        // On the match screen the button offers cancelling, since the booking is known there.
        StubServerRule.idleUntil(() -> "取消预约".equals(order.getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_no_start).getVisibility());
        order.performClick();
        StubServerRule.idleUntil(() -> "现在预约".equals(order.getText().toString()));
        // Cancelling must remove the server's reservation and the stored reminder.
        assertTrue(server.store().find("reservations", "match_id", "3").isEmpty());
        assertFalse(storedReminders().contains("3"));
    }

    /**
     * Reads every episode_id in the reminder provider, in cursor order.
     */
    private static List<String> storedReminders() {
        List<String> ids = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RSSProvider.CONTENT_URI, new String[]{"episode_id"}, null, null, null);
        while (c.moveToNext()) ids.add(c.getString(0));
        c.close();
        return ids;
    }

    @Test
    public void articleRendersTextImagesLinksAndRelated() throws Exception {
        NewsRichtextActivity a = open(NewsRichtextActivity.class, "news_id", "1");
        View root = a.getWindow().getDecorView();
        text(root, "以两杆优势领先");
        text(root, "18号洞推杆");
        text(root, "挥杆慢动作");
        text(root, "第二轮集锦");
        text(root, "成绩表");
        text(root, "来源");
        text(root, "第二轮精彩集锦");
        // At least three images must be rendered inside the rich-text layout.
        assertTrue(views(a.findViewById(R.id.layout_news_richtext), SimpleDraweeView.class, null).size() >= 3);
    }

    @Test
    public void commentPostedShowsInListAndCount() throws Exception {
        NewsRichtextActivity a = open(NewsRichtextActivity.class, "news_id", "3");
        View root = a.getWindow().getDecorView();
        // Waits for the publish button to exist and have a listener, since it is set up after
        // loading.
        StubServerRule.idleUntil(() -> a.findViewById(R.id.publish_comment) != null && a.findViewById(R.id.publish_comment).hasOnClickListeners());
        a.findViewById(R.id.publish_comment).performClick();
        // The comment SDK's account must be set before a comment can be sent.
        StubServerRule.idleUntil(() -> com.sohu.cyan.android.sdk.api.CyanSdk.getInstance(a).getAccountInfo() != null);
        ((EditText) a.findViewById(R.id.edit_comment)).setText("开球时间太早了");
        a.findViewById(R.id.send_comment).performClick();
        StubServerRule.idleUntil(() -> !server.store().find("cyan_comments", "content", "开球时间太早了").isEmpty());
        // The stored comment's passport must carry user id "1" as its isv_refer_id.
        assertEquals("1", server.store().find("cyan_comments", "content", "开球时间太早了").get(0)
                .getAsJsonObject("passport").get("isv_refer_id").getAsString());
        StubServerRule.idleUntil(() -> "1".equals(((TextView) a.findViewById(R.id.comment_count)).getText().toString()));
        assertEquals("1", ((TextView) a.findViewById(R.id.comment_count)).getText().toString());
        a.findViewById(R.id.comment_count_container).performClick();
        text(root, "开球时间太早了");
    }

    @Test
    public void viewersOpenFromMatchMoreTileAndShowWhoWatched() throws Exception {
        // Adds five VIEW records for video 1, and the grid must then hold 7 items.
        List<JsonObject> added = new ArrayList<>();
        for (String u : new String[]{"1", "4", "5", "6", "2"}) {
            JsonObject v = new JsonObject();
            v.addProperty("video_id", "1");
            v.addProperty("video_type", "LIVE");
            v.addProperty("user_id", u);
            v.addProperty("stats_type", "VIEW");
            added.add(server.store().create("video_stats", v));
        }
        MatchDetailActivity a = open(MatchDetailActivity.class, "key_episodeid", "1");
        StubServerRule.idleUntil(() -> a.findViewById(R.id.recycler_view_visitors) != null
                && ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view_visitors)).getAdapter() != null
                && ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view_visitors)).getAdapter().getItemCount() == 7);
        android.support.v7.widget.RecyclerView grid = a.findViewById(R.id.recycler_view_visitors);
        // The adapter binds a fresh holder at position 6, the last of the 7, and its header is
        // clicked to open the viewers.
        android.support.v7.widget.RecyclerView.ViewHolder more = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(more, 6);
        more.itemView.findViewById(R.id.header).performClick();
        Intent i = next(a);
        VisitorsActivity v = Robolectric.buildActivity(VisitorsActivity.class, i).setup().get();
        StubServerRule.idleUntil(() -> "7".equals(((TextView) v.findViewById(R.id.view_count)).getText().toString()));
        assertEquals("7", ((TextView) v.findViewById(R.id.view_count)).getText().toString());
        text(v.getWindow().getDecorView(), "人同时观看比赛");
        text(v.getWindow().getDecorView(), "老鹰");
        // Deletes the added records so the other tests see the original view counts.
        for (JsonObject o : added) server.store().delete("video_stats", o.get("id"));
    }

    @Test
    public void videoNewsShowsItsTextAndThePlayer() throws Exception {
        Activity a = open(NewsVideoTextActivity.class, "news_id", "2");
        text(a.getWindow().getDecorView(), "两分钟看完第二轮");
        // The video layout must be visible on the video news page.
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_video_layout).getVisibility());
    }

    @Test
    public void imageTextNewsShowsItsText() throws Exception {
        Activity a = open(NewsImageTextActivity.class, "news_id", "3");
        text(a.getWindow().getDecorView(), "第三轮于早上八点开球");
    }

    @Test
    public void photoSetShowsEachPhotoWithItsCaption() throws Exception {
        Activity a = open(GalaryActivity.class, "news_id", "4");
        text(a.getWindow().getDecorView(), "一号洞发球台");
        // The photo set must show the text "3" somewhere on screen.
        text(a.getWindow().getDecorView(), "3");
    }

    @Test
    public void lifeShowRendersItsRichText() throws Exception {
        LifeShowRichtextActivity a = open(LifeShowRichtextActivity.class, "lifeshow_id", "1", "lifeshow_type", "RICH");
        text(a.getWindow().getDecorView(), "果岭管理员已经开始工作");
        text(a.getWindow().getDecorView(), "球场生活秀：清晨的果岭");
        // The caption of an image whose tag gives no sizes must still be shown.
        text(a.getWindow().getDecorView(), "剪草");                       // an image with no sizes in its tag
    }
}
