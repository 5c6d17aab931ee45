/*
 * Exercises the community tab end to end in Robolectric against a stub HTTP server whose store the
 * tests read and edit directly. Most tests open MainActivity and wait for a feed list through
 * openCommunity. They then find rows by moment id, click views inside those rows, and poll with
 * waitFor until the store and the displayed data agree. Clicks are spaced with pastFastClickGuard
 * so the app's 500 ms tap guard does not drop them. Tests that add moments or follows delete them
 * again, so later tests see the seeded data.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.adapter.community.CommunityAdapter;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.fragment.community.RecentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** The community tab: feeds, feed actions, topics and notifications, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {
    /**
     * The server whose store and request log the tests check against what the screens show.
     */
    private final StubServer server = StubServerRule.start();
    /**
     * Set by underTheUnreadHeader, so the tests that use it can read started activities from that
     * same MainActivity.
     */
    private MainActivity main;

    /** Main, community tab, the given page (NEWEST / FOLLOW) loaded; returns its feed list. */
    static RecyclerView openCommunity(MainActivity main, String page) throws Exception {
        // Records how many requests were logged before the tab click, so only this opening's
        // requests are searched for the unread-count call.
        StubServer server = StubServerRule.start();
        int before = server.requests().size();
        main.findViewById(R.id.rb_community_id).performClick();
        // A one-element array lets the lambda hand the found list back out.
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(waitFor(() -> {
            list[0] = feedList(main, page);
            // Waits for more than three adapter items, so a list that exists but is still empty or
            // only partly filled does not count as loaded.
            return list[0] != null && list[0].getAdapter() instanceof CommunityAdapter
                    && ((CommunityAdapter) list[0].getAdapter()).getData().size() > 3;
        }));
        // the unread count comes last: let it and its header settle
        if (page.equals("NEWEST")) assertTrue(waitFor(() -> server.requests().subList(before, server.requests().size()).toString().contains("notifications/count")));
        // Five 100 ms steps of the looper clock let layouts and delayed posts that follow the last
        // response run before the caller reads the list.
        for (int i = 0; i < 5; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list[0];
    }

    /**
     * Finds the RecentFragment whose KEY_FRAGMENT_TYPE argument matches page and whose view
     * exists. Returns null until that fragment has been created and has a view.
     */
    static RecyclerView feedList(MainActivity main, String page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecentFragment && page.equals(f.getArguments().getString("KEY_FRAGMENT_TYPE")) && f.getView() != null)
                return (RecyclerView) f.getView().findViewById(R.id.layout_main_listview);
        return null;
    }

    static List<CommunityEntity> data(RecyclerView list) {
        return ((CommunityAdapter) list.getAdapter()).getData();
    }

    @Test
    public void newestFeedShowsTopicsStickiesAndPagesTheServersMoments() throws Exception {
        MainActivity main = StubServerRule.open(MainActivity.class, null);
        RecyclerView list = openCommunity(main, "NEWEST");
        List<CommunityEntity> feed = data(list);
        // The expected order of the NEWEST feed is the recommended-topics row, then the sticky
        // moment, then the moments.
        assertEquals("RECOMMEND_TOPIC", feed.get(0).getType());
        assertTrue(feed.get(1).isAlways_on_top());
        int moments = 0;
        // Counts the stored moments that have a type and are not sticky; paging should deliver all
        // of them.
        for (com.google.gson.JsonObject m : server.store().all("moments")) if (m.has("type") && !m.has("always_on_top")) moments++;
        final int all = moments;
        assertEquals("社区公约：友善交流，分享球场乐趣", feed.get(1).getMessage());
        // Only the first 20 moments load at first, after the two leading rows.
        assertEquals(2 + 20, feed.size());                  // topics row, sticky, first page
        assertTrue(feed.get(2).getPublishTime().compareTo(feed.get(3).getPublishTime()) >= 0);   // newest first
        String shown = texts(list);
        assertTrue(shown, shown.contains("社区公约"));
        // Reaching the last item triggers the next page. Afterwards the data should hold the two
        // leading rows plus every counted moment, for example 2 + 27 when 27 were counted.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);     // the user reaches the end: next page
        assertTrue(waitFor(() -> data(list).size() == 2 + all));
        // The follow-up request asks for page=1.
        assertTrue(server.requests().toString().contains("page=1"));
    }

    /** The row view of a moment in a feed list (laid out), found by the moment's id. */
    static View row(RecyclerView list, String momentId) {
        // Looks the moment up by id first. An unknown id gives null, which the overload reports as
        // an AssertionError.
        return row(list, moment(list, momentId));
    }

    static View row(RecyclerView list, CommunityEntity item) {
        CommunityAdapter a = (CommunityAdapter) list.getAdapter();
        // Matches by identity rather than equals, so two entries with equal fields stay apart.
        for (int i = 0; i < a.getData().size(); i++)
            if (item != null && item == a.getData().get(i)) {
                // Adapter positions count the header rows. With one unread header, data index 3
                // sits at position 4.
                final int pos = i + a.getHeaderLayoutCount();
                // Scrolls first, because findViewByPosition only returns rows that are laid out.
                list.scrollToPosition(pos);
                final View[] v = new View[1];
                try {
                    assertTrue(waitFor(() -> (v[0] = list.getLayoutManager().findViewByPosition(pos)) != null));
                } catch (Exception e) {
                    // Wrapping the checked exception keeps row callable inside BooleanSupplier
                    // lambdas, which cannot throw checked exceptions.
                    throw new RuntimeException(e);
                }
                return v[0];
            }
        throw new AssertionError("no moment " + (item == null ? null : item.getId()));
    }

    static CommunityEntity moment(RecyclerView list, String id) {
        for (CommunityEntity e : data(list)) if (id.equals(e.getId())) return e;
        return null;
    }

    /** Signed in as user 1, whose unread messages put the "有2条新消息" header above the newest feed's rows. */
    private RecyclerView underTheUnreadHeader() throws Exception {
        // Marks user 1's notifications unread again, so the header appears whatever earlier tests
        // did.
        for (com.google.gson.JsonObject n : server.store().find("notifications", "user_id", "1")) n.addProperty("read", false);   // another test reads them
        // Signing in before MainActivity opens makes the feed load as user 1.
        StubServerRule.signIn();
        main = StubServerRule.open(MainActivity.class, null);
        RecyclerView list = openCommunity(main, "NEWEST");
        // The header is awaited separately from the feed data, because it only appears once the
        // unread count has arrived.
        assertTrue(waitFor(() -> ((CommunityAdapter) list.getAdapter()).getHeaderLayoutCount() == 1));
        return list;
    }

    static String likes(RecyclerView list, String momentId) {
        return ((TextView) row(list, momentId).findViewById(R.id.tv_like)).getText().toString();
    }

    @Test
    public void underTheUnreadHeaderATapOpensALikeCountsAndExpandUnfoldsTheTouchedMoment() throws Exception {
        RecyclerView list = underTheUnreadHeader();
        // Spaces this tap from any earlier one so the app's fast-click guard lets it through.
        pastFastClickGuard();
        row(list, "24").findViewById(R.id.layout_root_normal).performClick();           // 练习场两小时
        // The row tap is expected to start the detail screen with the moment id as a string extra.
        assertEquals("24", shadowOf(main).getNextStartedActivity().getStringExtra("momentId"));
        pastFastClickGuard();
        row(list, "23").findViewById(R.id.tv_like).performClick();
        // The like is checked in the store first and then in the row, since the server answer
        // comes before the row is redrawn.
        assertTrue(String.valueOf(server.requests()), waitFor(() -> server.store().find("favorites", "moment_id", "23").size() == 1));
        assertTrue(waitFor(() -> "1".equals(likes(list, "23"))));
        assertEquals("1", server.store().find("favorites", "moment_id", "23").get(0).get("user_id").getAsString());
        assertEquals(1, server.store().find("notifications", "moment_id", "23").size());   // the author is told
        pastFastClickGuard();
        // A second tap on the same like undoes it: the favorite goes away and the count falls back
        // to 0.
        row(list, "23").findViewById(R.id.tv_like).performClick();
        assertTrue(waitFor(() -> server.store().find("favorites", "moment_id", "23").isEmpty()));
        assertTrue(waitFor(() -> "0".equals(likes(list, "23"))));
        // Each pass clicks expand once. The first click should show 收起 and the second 展开.
        for (String label : new String[]{"收起", "展开"}) {               // the long moment unfolds, then folds again
            pastFastClickGuard();
            row(list, "13").findViewById(R.id.expand).performClick();
            // Runs the posted relayout so the row, looked up again, shows the new label.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(label, ((TextView) row(list, "13").findViewById(R.id.expand)).getText().toString());
        }
    }

    /**
     * Collects every feed item whose message equals the text exactly; the test uses it to count
     * drafts and published copies.
     */
    static List<CommunityEntity> shown(RecyclerView list, String message) {
        List<CommunityEntity> shown = new java.util.ArrayList<>();
        for (CommunityEntity e : data(list)) if (message.equals(e.getMessage())) shown.add(e);
        return shown;
    }

    @Test
    public void twoFailedPostsShowOnceEachAsDraftsWithTheirAuthorAndRetryPostsThem() throws Exception {
        RecyclerView list = underTheUnreadHeader();
        // The create URL is a static field. It points at an unreachable port for the posts and is
        // put back in finally, so later requests reach the stub again.
        String url = ApiUrls.momentsCreateUrl;
        ApiUrls.momentsCreateUrl = "http://127.0.0.1:1/albatross/v1/moments";     // the network is down
        String[] texts = {"断网时写的第一条", "断网时写的第二条"};
        try {
            for (String text : texts) {
                // One-second gaps give the two drafts different publish times, which keeps them as
                // separate entries.
                Thread.sleep(1000);                               // a draft is kept by its publish time, to the second
                main.findViewById(R.id.iv_floatView).performClick();
                // The publish screen is built from the intent MainActivity recorded when the float
                // button was clicked.
                com.ralreren.albatross.activity.community.PublishActivity publish = StubServerRule.open(
                        com.ralreren.albatross.activity.community.PublishActivity.class, shadowOf(main).getNextStartedActivity());
                ((TextView) publish.findViewById(R.id.et)).setText(text);
                publish.findViewById(R.id.right).performClick();
                // The publish screen must finish even though the request will fail.
                assertTrue(waitFor(publish::isFinishing));
            }
        } finally {
            ApiUrls.momentsCreateUrl = url;
        }
        // Moment 24 belongs to user 1, so its row shows the author name the drafts should carry.
        String author = ((TextView) row(list, "24").findViewById(R.id.name)).getText().toString();   // user 1's own moment
        for (String text : texts) {
            // Expects exactly one feed entry per text, so a failed post must not show up twice.
            assertEquals(text, 1, shown(list, text).size());
            View row = row(list, shown(list, text).get(0));
            assertEquals(author, ((TextView) row.findViewById(R.id.name)).getText().toString());
            pastFastClickGuard();
            // The first tap only reveals the retry panel. The second tap, on tv_retry, sends the
            // post again.
            row.findViewById(R.id.iv_retry).performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.layout_retry).getVisibility());
            pastFastClickGuard();
            row.findViewById(R.id.tv_retry).performClick();
            // With the URL restored, the retry reaches the stub and stores the moment once.
            assertTrue(waitFor(() -> server.store().find("moments", "message", text).size() == 1));
            // Still one entry, now marked published, so the draft was replaced rather than joined
            // by a copy.
            assertTrue(waitFor(() -> shown(list, text).size() == 1 && shown(list, text).get(0).isPublishSuccess()));   // the draft gave way
        }
        // Deletes the two stored moments so other tests' counts of stored moments stay as seeded.
        for (String text : texts) server.store().delete("moments", server.store().find("moments", "message", text).get(0).get("id").getAsString());
    }

    @Test
    public void aReplyAppearsUnderItsMoment() throws Exception {
        StubServerRule.signIn();
        MainActivity main = StubServerRule.open(MainActivity.class, null);
        RecyclerView list = openCommunity(main, "NEWEST");
        pastFastClickGuard();
        row(list, "22").findViewById(R.id.tv_comment).performClick();
        // Climbs from the list through its parents until one contains the comment box that the tap
        // opened.
        View page = (View) list.getParent();
        while (page.findViewById(R.id.edit_comment) == null) page = (View) page.getParent();
        ((TextView) page.findViewById(R.id.edit_comment)).setText("好球！");
        // Keeps the send click apart from the comment tap so it is not treated as a double tap.
        pastFastClickGuard();                               // typing
        page.findViewById(R.id.post_comment).performClick();
        // Waits until both the store and the in-memory moment hold the single reply.
        assertTrue(waitFor(() -> server.store().find("replies", "moment_id", "22").size() == 1
                && moment(list, "22").getComments().size() == 1));
        assertEquals(1, moment(list, "22").getComment_count());
        // The reply text must also show in the row's own comment list once the row is laid out
        // again.
        assertTrue(waitFor(() -> texts(row(list, "22").findViewById(R.id.list_comment)).contains("好球！")));
    }

    @Test
    public void followARecommendedUserFromTheFollowFeed() throws Exception {
        StubServerRule.signIn();
        MainActivity main = StubServerRule.open(MainActivity.class, null);
        openCommunity(main, "NEWEST");
        // Switches to the follow page through the fragment's own method rather than by a tap.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof com.ralreren.albatross.fragment.community.CommunityFragment) ((com.ralreren.albatross.fragment.community.CommunityFragment) f).showFollowPage();
        RecyclerView list = openCommunity(main, "FOLLOW");
        java.util.Set<String> followed = new java.util.HashSet<>();
        // Collects the users that user 1 follows before the test. The set is used to check the
        // feed and to undo the new follows.
        for (com.google.gson.JsonObject f : server.store().find("follows", "user_id", "1")) followed.add(f.get("follow_user_id").getAsString());
        // Every TEXT* item with an author must come from a followed user; items without an author
        // are skipped.
        for (CommunityEntity e : data(list))                                     // followed users' moments only
            if (e.getAuthor() != null && e.getType().startsWith("TEXT")) assertTrue(followed.contains(e.getAuthor().getUserId()));
        int users = -1;
        // Keeps the index of the last RECOMMEND_USER row; -1 means none was found.
        for (int i = 0; i < data(list).size(); i++) if ("RECOMMEND_USER".equals(data(list).get(i).getType())) users = i;
        assertTrue(users >= 0);
        list.scrollToPosition(users);
        final int at = users;
        assertTrue(waitFor(() -> list.getLayoutManager().findViewByPosition(at) != null));
        RecyclerView cards = (RecyclerView) list.getLayoutManager().findViewByPosition(at).findViewById(R.id.list_recommend_user);
        // At least two cards must be laid out before both follow buttons are tapped.
        assertTrue(waitFor(() -> cards.getChildCount() > 1));
        // The first recommended user, whose follow request path is checked below.
        String target = data(list).get(users).getRecommendUsers().get(0).getUserId();
        List<com.ralreren.albatross.entity.user.UserBean> shown = ((com.chad.library.adapter.base.BaseQuickAdapter<com.ralreren.albatross.entity.user.UserBean, ?>) cards.getAdapter()).getData();
        cards.getChildAt(0).findViewById(R.id.recommend_tv_follow).performClick();
        // 600 ms is past the 500 ms guard in real time. The looper is not run, so the first
        // follow's answer is still pending when the second tap comes.
        Thread.sleep(600);                                    // past the double-tap guard, with the first answer still queued
        cards.getChildAt(1).findViewById(R.id.recommend_tv_follow).performClick();
        // Both follows must land, giving two more rows for user 1 than before.
        assertTrue(waitFor(() -> server.store().find("follows", "user_id", "1").size() == followed.size() + 2));
        assertTrue(server.requests().toString().contains("POST /albatross/v1/users/follow/" + target));
        // Each card's own user bean must switch to following, showing that the two answers did not
        // cross.
        assertTrue(waitFor(() -> shown.get(0).isShowFollowing() && shown.get(1).isShowFollowing())); // each card its own answer
        // Removes only the follows this test added and keeps the earlier set.
        for (com.google.gson.JsonObject f : server.store().find("follows", "user_id", "1"))
            if (!followed.contains(f.get("follow_user_id").getAsString())) server.store().delete("follows", f.get("id").getAsString());
    }

    @Test
    public void theTopicFeedShowsOnlyThatTopicAndPublishesWithIt() throws Exception {
        StubServerRule.signIn();
        // Opens the topic screen directly, passing the topic id and its #-wrapped name.
        android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.ralreren.albatross.activity.community.TopicActivity.class).putExtra("topic_id", "1").putExtra("topic_name", "#挥杆技巧#");
        com.ralreren.albatross.activity.community.TopicActivity topic = StubServerRule.open(com.ralreren.albatross.activity.community.TopicActivity.class, in);
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(waitFor(() -> (list[0] = (RecyclerView) topic.findViewById(R.id.layout_main_listview)) != null
                && list[0].getAdapter() instanceof CommunityAdapter && data(list[0]).size() > 0));
        int n = 0;
        // The expected count is every stored moment whose JSON mentions the topic, so the feed
        // must show all of them and nothing else.
        for (com.google.gson.JsonObject m : server.store().all("moments")) if (m.toString().contains("#挥杆技巧#")) n++;
        assertEquals(n, data(list[0]).size());
        for (CommunityEntity e : data(list[0])) assertTrue(e.getMessage().contains("#挥杆技巧#"));
        topic.findViewById(R.id.iv_floatView).performClick();
        android.content.Intent publish = shadowOf(topic).getNextStartedActivity();
        // Publishing from a topic must mark the source and prefill the editor with the topic name.
        assertEquals("from_topic", publish.getStringExtra("key_from"));
        com.ralreren.albatross.activity.community.PublishActivity p = StubServerRule.open(com.ralreren.albatross.activity.community.PublishActivity.class, publish);
        assertEquals("#挥杆技巧#", ((TextView) p.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void hotTopicsListsTheMostUsedTopics() throws Exception {
        com.ralreren.albatross.activity.community.RecommendTopicActivity a = StubServerRule.open(com.ralreren.albatross.activity.community.RecommendTopicActivity.class, null);
        assertTrue(waitFor(() -> texts(a.getWindow().getDecorView()).contains("挥杆技巧")));
        String shown = texts(a.getWindow().getDecorView());
        // The topic checked first must appear higher on screen, so its text comes earlier in the
        // collected string.
        assertTrue(shown, shown.indexOf("挥杆技巧") < shown.indexOf("装备讨论"));
    }

    @Test
    public void notificationsOpenTheirMomentAndBackClearsTheCount() throws Exception {
        StubServerRule.signIn();
        MainActivity main = StubServerRule.open(MainActivity.class, null);
        RecyclerView list = openCommunity(main, "NEWEST");
        int unread = 0;
        // Counts user 1's unread notifications to build the header text the list must show; for
        // example, 2 unread gives 有2条新消息.
        for (com.google.gson.JsonObject o : server.store().find("notifications", "user_id", "1")) if (!o.get("read").getAsBoolean()) unread++;
        final String count = "有" + unread + "条新消息";
        assertTrue(unread > 0);
        assertTrue(String.valueOf(server.requests()), waitFor(() -> {
            // Scrolls back to the top inside the check, since the header's text is only collected
            // while position 0 is laid out.
            list.scrollToPosition(0);
            return texts(list).contains(count);
        }));
        list.scrollToPosition(0);
        assertTrue(waitFor(() -> list.getLayoutManager().findViewByPosition(0) instanceof android.view.ViewGroup));
        ((android.view.ViewGroup) list.getLayoutManager().findViewByPosition(0)).getChildAt(0).performClick();
        // The click on the header's first child must start the messages screen for a result, with
        // request code 55.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(55, open.requestCode);
        com.ralreren.albatross.activity.community.MessageActivity messages = StubServerRule.open(com.ralreren.albatross.activity.community.MessageActivity.class, open.intent);
        RecyclerView rv = (RecyclerView) messages.findViewById(R.id.rv_message);
        assertTrue(waitFor(() -> rv.getChildCount() > 0));
        tap(rv, rv.getChildAt(0));
        android.content.Intent detail = shadowOf(messages).getNextStartedActivity();
        java.util.List<com.google.gson.JsonObject> mine = server.store().find("notifications", "user_id", "1");
        // The first message row must open the moment of the user's last stored notification, which
        // shows the list is newest first.
        assertEquals(mine.get(mine.size() - 1).get("moment_id").getAsString(), detail.getStringExtra("momentId")); // newest first
        messages.onBackPressed();
        // After RESULT_OK is delivered to MainActivity, the test expects every notification of
        // user 1 to end up marked read in the store.
        shadowOf(main).receiveResult(open.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> {
            for (com.google.gson.JsonObject o : server.store().find("notifications", "user_id", "1")) if (!o.get("read").getAsBoolean()) return false;
            return true;
        }));
    }

    @Test
    public void longTextOpensTheFullTextAndAPhotoItsPreview() throws Exception {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        StringBuilder text = new StringBuilder("#挥杆技巧# ");
        // Thirty appended sentences make the message long enough to need expanding in the feed.
        for (int i = 0; i < 30; i++) text.append("长文第").append(i).append("句。");
        m.addProperty("type", "TEXT");
        m.addProperty("user_id", "2");
        m.addProperty("message", text.toString());
        m.addProperty("publishTime", "2024-05-10 08:00:00");
        m.addProperty("contentExpandStatus", -1);                 // expanding this one opens the full text
        // The store assigns the id, and the finally block deletes this moment whatever the
        // outcome.
        String id = server.store().create("moments", m).get("id").getAsString();
        try {
            MainActivity main = StubServerRule.open(MainActivity.class, null);
            RecyclerView list = openCommunity(main, "NEWEST");
            pastFastClickGuard();
            row(list, id).findViewById(R.id.expand).performClick();
            // With contentExpandStatus -1, expand is expected to start the full-text screen
            // instead of unfolding in place.
            android.content.Intent full = shadowOf(main).getNextStartedActivity();
            android.app.Activity page = StubServerRule.open(com.ralreren.albatross.activity.community.FullTextActivity.class, full);
            assertEquals(text.toString(), ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
            pastFastClickGuard();
            row(list, "24").findViewById(R.id.view_photo).performClick();
            android.content.Intent photo = shadowOf(main).getNextStartedActivity();
            assertEquals(com.ralreren.albatross.activity.community.PhotoPreviewActivity.class.getName(), photo.getComponent().getClassName());
            // The preview must receive the base URI of the moment's first thumbnail as the first
            // entry of its data list.
            assertEquals(moment(list, "24").getThumbnailUris().get(0).getThumbnailBaseUri(), photo.getStringArrayListExtra("data").get(0));
            // The preview screen must stay open when started with that intent.
            assertFalse(StubServerRule.open(com.ralreren.albatross.activity.community.PhotoPreviewActivity.class, photo).isFinishing());
        } finally {
            server.store().delete("moments", id);
        }
    }

    static void tap(RecyclerView rv, View child) {
        // Touches 5 px inside the child's top-left corner, with a down and an up 50 ms apart. It
        // then runs the looper so the resulting click is handled.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static boolean waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Defaults to twenty seconds.
        return waitFor(done, 20000);                      // loaded machines are slow
    }

    /** Runs the main looper, its clock moving, until done holds or the time is up (delayed posts and HTTP answers). */
    static boolean waitFor(java.util.function.BooleanSupplier done, long millis) throws Exception {
        // The deadline is wall-clock time, while each step also moves the looper clock by 50 ms,
        // so delayed posts come due.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            // Real sleeps give background threads time to post their results.
            Thread.sleep(20);
        }
        // A last check after the deadline, so a condition met during the final sleep still counts.
        return done.getAsBoolean();
    }

    /** Past the app's 500 ms fast-click guard, on the looper's clock and the real one. */
    static void pastFastClickGuard() throws InterruptedException {
        // Advancing the looper clock covers timers posted on it; the real sleep covers guards that
        // read wall time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Thread.sleep(600);
    }

    static String texts(View v) {
        // A TextView adds its text and a newline. Other views add their children's texts
        // depth-first, and hidden views are included too.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}

