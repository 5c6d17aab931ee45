/*
 * Drives the moment detail screen and the pages it opens, under Robolectric, against a stub server
 * whose Store the tests both seed and inspect. Each test builds an activity from an Intent and
 * waits with await until the store's data has reached the views. It then clicks like a user
 * through click and polls the Store for the change that click should cause. open ties the helpers
 * together: it starts MomentDetailActivity and blocks until the header is attached, refreshing has
 * stopped and the replies were requested. Rows seeded with reply or store.create before open are
 * what the screen then loads.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ralreren.albatross.activity.community.PublishActivity;
import com.ralreren.albatross.activity.personal.MomentDetailActivity;
import com.ralreren.albatross.activity.personal.MomentListActivity;
import com.ralreren.albatross.activity.personal.ReportActivity;
import com.ralreren.albatross.activity.personal.UserListActivity;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.share.activity.NormalShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** A moment's page (its likers, comments, like, reply, delete, follow, share, report). */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {
    /**
     * StubServerRule.start() is called for each test instance, and its Store holds what the
     * screens show, so rows created here before opening a screen change what that screen loads.
     */
    private final Store store = StubServerRule.start().store();

    /** Runs the main looper, its clock going on with the wall clock, until done() holds. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The ten-second budget starts on entry, and the assertion fails the test instead of
        // looping forever when done never turns true; a condition already true on entry returns
        // without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Both steps are needed: idleFor moves the main looper's clock 20 ms so delayed UI
            // work runs, while Thread.sleep gives real time for background work such as server
            // answers to arrive.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lays the list out at full height, as scrolling through it would. */
    static void layout(View v) {
        // An exact 30000 px height makes the RecyclerView bind far more rows than a screen would,
        // so findViewHolderForAdapterPosition finds deep rows and the adapter reaches its end and
        // asks for the next page, as the paging test relies on.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 30000);
    }

    /**
     * Unchecked cast; getData() yields comment rows only, while the moment itself is a header
     * counted by getHeaderLayoutCount, so adapter positions are one past data indices.
     */
    static BaseQuickAdapter<CommentEntity, ?> comments(Activity a) {
        return (BaseQuickAdapter<CommentEntity, ?>) ((RecyclerView) a.findViewById(R.id.recycler_view_moment_detail)).getAdapter();
    }

    /** The detail as goToMomentDetails opens it, once the moment, likers and comments arrived. */
    static MomentDetailActivity open(String id) throws InterruptedException {
        final MomentDetailActivity a = Robolectric.buildActivity(MomentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MomentDetailActivity.class).putExtra("momentId", id)).setup().get();
        final String path = "/moments/" + id + "/replies";
        // All three must hold at once: the header is attached, the swipe spinner has stopped, and
        // the stub server has logged a request whose path ends in /moments/{id}/replies.
        await(() -> comments(a).getHeaderLayoutCount() == 1 && !((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.swipe_layout)).isRefreshing()
                && StubServerRule.start().requests().stream().anyMatch(r -> r.path.endsWith(path)));
        // Laid out after loading, so the first page's rows exist as view holders for later clicks.
        layout(a.findViewById(R.id.recycler_view_moment_detail));
        return a;
    }

    /** The view with this id outside the list (the header repeats some ids). */
    static View bar(View v, int id) {
        // Depth-first search that returns the first match in child order but never enters a
        // RecyclerView, so the view outside the list wins over a header view with the same id;
        // returns null when nothing outside the list matches.
        if (v.getId() == id) return v;
        if (!(v instanceof android.view.ViewGroup) || v instanceof RecyclerView) return null;
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = bar(((android.view.ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks as a user does: not within the app's fast-click guard of the last click. */
    static void click(View v) throws InterruptedException {
        long start = System.currentTimeMillis();
        // Pumps the looper for over 550 ms of wall time before each click, so back-to-back click
        // calls are always spaced further apart than that.
        await(() -> System.currentTimeMillis() - start > 550);
        v.performClick();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Writes the reply straight into the store with a fixed timestamp and returns the created
     * object, whose id field commentReplyAndDeleteOwnComment later compares against
     * target_comment_id.
     */
    private JsonObject reply(String moment, String user, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("moment_id", moment);
        r.addProperty("user_id", user);
        r.addProperty("message", message);
        r.addProperty("time", "2024-05-04 10:00:00");
        return store.create("replies", r);
    }

    @Test
    public void detailShowsTheMomentLikersAndPagedComments() throws Exception {
        // 22 replies spread over users 2 to 6 (2 + i % 5); with 20 rows a page, the first load
        // holds 20 while the count text shows the full 22, and the second layout reaches the end
        // and loads the last 2.
        for (int i = 0; i < 22; i++) reply("3", String.valueOf(2 + i % 5), "评论" + i);
        MomentDetailActivity a = open("3");
        assertEquals(store.get("moments", "3").get("message").getAsString(), text(a, R.id.content));
        assertEquals(20, comments(a).getData().size());
        assertEquals("共22条", text(a, R.id.tv_comment_count));
        layout(a.findViewById(R.id.recycler_view_moment_detail));
        await(() -> comments(a).getData().size() == 22);
        // Moment 24 comes from the seeded store with two likers, and its seed replies collapse
        // into a single top-level row.
        MomentDetailActivity liked = open("24");
        assertEquals("共2人赞", ((TextView) liked.findViewById(R.id.recycler_view_moment_detail).findViewById(R.id.tv_like_total)).getText().toString());
        // seed reply 2 answers comment 1: nested under it, not a row of its own
        await(() -> comments(liked).getData().size() == 1);
        assertEquals("谢谢", comments(liked).getData().get(0).getReplys().get(0).getMessage());
    }

    @Test
    public void likeAndUnlikeChangeTheServer() throws Exception {
        // Signed in as user 1, so the new favorite row must carry user_id 1.
        StubServerRule.signIn();
        MomentDetailActivity a = open("1");
        // bar skips the list header's own tv_like_total; this copy shows the bare count and
        // toggles the like.
        TextView like = (TextView) bar(a.getWindow().getDecorView(), R.id.tv_like_total);
        click(like);
        // Waiting on both store and label means the second click comes only after the first round
        // trip; moment 1 goes from no favorites to one and back to none.
        await(() -> store.find("favorites", "moment_id", "1").stream().anyMatch(f -> f.get("user_id").getAsString().equals("1"))
                && "1".equals(like.getText().toString()));
        click(like);
        await(() -> store.find("favorites", "moment_id", "1").isEmpty() && "0".equals(like.getText().toString()));
    }

    @Test
    public void commentReplyAndDeleteOwnComment() throws Exception {
        StubServerRule.signIn();
        JsonObject theirs = reply("2", "3", "好球");
        MomentDetailActivity a = open("2");
        // Opens the input bar; the text typed next is posted by user 1 as a top-level comment.
        click(a.findViewById(R.id.layout_comment_in));
        ((EditText) a.findViewById(R.id.edit_comment)).setText("我也想试试");
        click(a.findViewById(R.id.post_comment));
        // Two rows: the seeded comment from user 3 plus the new one, which is placed first.
        await(() -> comments(a).getData().size() == 2);
        JsonObject mine = store.find("replies", "message", "我也想试试").get(0);
        assertEquals("1", mine.get("user_id").getAsString());
        // reply to user 3's comment (row 1 after the new one)
        layout(a.findViewById(R.id.recycler_view_moment_detail));
        RecyclerView rv = a.findViewById(R.id.recycler_view_moment_detail);
        // Adapter position 2 is user 3's comment, since position 0 is the header and 1 the new
        // comment; clicking another user's comment aims the next post at it, stored as
        // target_comment_id.
        click(rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_comment));
        ((EditText) a.findViewById(R.id.edit_comment)).setText("谢谢指点");
        click(a.findViewById(R.id.post_comment));
        await(() -> !store.find("replies", "message", "谢谢指点").isEmpty());
        assertEquals(theirs.get("id").getAsString(), store.find("replies", "message", "谢谢指点").get(0).get("target_comment_id").getAsString());
        // delete one's own comment (row 1): confirm in the dialog
        layout(rv);
        // Clicking one's own comment instead brings up a confirm dialog; btn_ok confirms, and the
        // store row with mine's id must disappear.
        click(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_comment));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> store.get("replies", mine.get("id").getAsString()) == null);
    }

    @Test
    public void postingACommentAddsOneToTheTotalBeyondTheFirstPage() throws Exception {
        StubServerRule.signIn();
        // more than two pages: laying the list out loads a second page, still short of the total
        for (int i = 0; i < 45; i++) reply("11", String.valueOf(2 + i % 5), "评论" + i);
        try {
            MomentDetailActivity a = open("11");
            click(a.findViewById(R.id.layout_comment_in));
            ((EditText) a.findViewById(R.id.edit_comment)).setText("我也来说两句");
            click(a.findViewById(R.id.post_comment));
            await(() -> "我也来说两句".equals(comments(a).getData().get(0).getMessage()));
            assertEquals("共46条", text(a, R.id.tv_comment_count));
        } finally {
            // Removes every reply of moment 11, including the posted one, whether or not the
            // assertions passed.
            for (JsonObject r : store.find("replies", "moment_id", "11")) store.delete("replies", r.get("id").getAsString());
        }
    }

    @Test
    public void deleteOwnMoment() throws Exception {
        StubServerRule.signIn();
        MomentDetailActivity a = open("6");
        // Moment 6 belongs to user 1, so the report slot reads as delete and, after the dialog,
        // removes the moment and finishes with an isDelete result.
        assertEquals("删除", text(a, R.id.tv_report));
        a.findViewById(R.id.tv_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> store.get("moments", "6") == null);
        await(a::isFinishing);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDelete", false));
    }

    @Test
    public void followTheAuthor() throws Exception {
        StubServerRule.signIn();
        MomentDetailActivity a = open("10");
        // Moment 10's author is user 5, as the follow_user_id check below confirms.
        assertEquals("关注Ta", text(a, R.id.tv_follow));
        click(a.findViewById(R.id.tv_follow));
        await(() -> "已关注".equals(text(a, R.id.tv_follow)));
        assertTrue(store.find("follows", "user_id", "1").stream().anyMatch(f -> f.get("follow_user_id").getAsString().equals("5")));
    }

    @Test
    public void reportTheMoment() throws Exception {
        StubServerRule.signIn();
        MomentDetailActivity a = open("8");
        a.findViewById(R.id.tv_report).performClick();
        // Robolectric only records the started intent, so ReportActivity is built by hand from it.
        Intent i = shadowOf(a).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        RecyclerView grid = report.findViewById(R.id.recycler_view_checkbox);
        // The type grid fills from the store's report_types, so matching their count means loading
        // is done.
        await(() -> grid.getAdapter().getItemCount() == store.all("report_types").size());
        layout(grid);
        // Position 2 is the type stored as 人身攻击; the report also records user 1 as reporter and
        // user 3, moment 8's author, as publisher.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_report).performClick();
        report.findViewById(R.id.right).performClick();
        await(() -> !store.find("reports", "momentId", "8").isEmpty());
        JsonObject r = store.find("reports", "momentId", "8").get(0);
        assertEquals("人身攻击", r.get("type").getAsString());
        assertEquals("1", r.get("reportUserId").getAsString());
        assertEquals("3", r.get("publishUserId").getAsString());
        await(report::isFinishing);

        // Same intent with momentId pointing at an id absent from the store: the submit fails, a
        // toast shows and the page stays open.
        ReportActivity gone = Robolectric.buildActivity(ReportActivity.class, new Intent(i).putExtra("momentId", "none")).setup().get();
        RecyclerView grid2 = gone.findViewById(R.id.recycler_view_checkbox);
        await(() -> grid2.getAdapter().getItemCount() == store.all("report_types").size());
        layout(grid2);
        grid2.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_report).performClick();
        gone.findViewById(R.id.right).performClick();
        await(() -> "举报失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));   // a moment since deleted
        assertFalse(gone.isFinishing());
    }

    @Test
    public void likersListShowsEveryLiker() throws Exception {
        // Six users each like moment 9 twice, making 12 favorite rows; both the count text and the
        // liker list count rows, not distinct users.
        for (int u = 1; u <= 6; u++) for (int k = 0; k < 2; k++) {
            JsonObject f = new JsonObject();
            f.addProperty("moment_id", "9");
            f.addProperty("user_id", String.valueOf(u));
            store.create("favorites", f);
        }
        MomentDetailActivity a = open("9");
        assertEquals("共12人赞", ((TextView) a.findViewById(R.id.recycler_view_moment_detail).findViewById(R.id.tv_like_total)).getText().toString());
        // Child 6 of ll_like is the entry that opens UserListActivity with request_type 1 and the
        // title 点赞好友.
        View more = ((android.view.ViewGroup) a.findViewById(R.id.ll_like)).getChildAt(6);
        more.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("request_type", 0));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, i).setup().get();
        RecyclerView users = list.findViewById(R.id.recycler_view_user);
        await(() -> ((BaseQuickAdapter<?, ?>) users.getAdapter()).getData().size() == 12);
        assertEquals("点赞好友", text(list, R.id.tv_title));
    }

    @Test
    public void shareAMomentToTheCommunity() throws Exception {
        StubServerRule.signIn();
        MomentDetailActivity a = open("4");
        // Here right opens the share page, whose community button forwards to PublishActivity.
        a.findViewById(R.id.right).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NormalShareActivity.class.getName(), i.getComponent().getClassName());
        NormalShareActivity share = Robolectric.buildActivity(NormalShareActivity.class, i).setup().get();
        click(share.findViewById(R.id.share_to_community));
        Intent publish = shadowOf(share).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // The publish intent carries type 4, kind SHARE_MOMENT, the moment id and the URL of the
        // moment's first image as served by the stub server.
        assertEquals(4, publish.getIntExtra("type_publish", 0));
        assertEquals("SHARE_MOMENT", publish.getStringExtra("type_share"));
        assertEquals("4", publish.getStringExtra("id_share"));
        assertEquals("http://127.0.0.1/img/m4-0.jpg", publish.getStringExtra("url_share"));
    }

    @Test
    public void userPageFollowAndUnfollowChangeBothUsersCounts() throws Exception {
        StubServerRule.signIn();
        // Baselines come from the store because seeded follows set both counts: fans of user 4 and
        // follows made by user 1.
        int fans = store.find("follows", "follow_user_id", "4").size(), mine = store.find("follows", "user_id", "1").size();
        MomentListActivity a = Robolectric.buildActivity(MomentListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MomentListActivity.class).putExtra("mCurrentUserId", "4")).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view_moment_list);
        // the header joins the page with the list, after the first moments answer
        await(() -> a.findViewById(R.id.tv_nick_name) != null && "标准杆".equals(text(a, R.id.tv_nick_name)) && (fans + "人").equals(text(a, R.id.tv_fans_count))
                && list.getAdapter() != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == store.find("moments", "user_id", "4").size());
        // One follow must count on both sides, as a fan of user 4 and as a follow by user 1.
        click(a.findViewById(R.id.tv_follow));
        await(() -> ((fans + 1) + "人").equals(text(a, R.id.tv_fans_count)));
        assertEquals(fans + 1, store.find("follows", "follow_user_id", "4").size());
        assertEquals(mine + 1, store.find("follows", "user_id", "1").size());
        // Once following, unfollowing goes through layout_followed and a confirm dialog, and both
        // counts must return to their baselines.
        click(a.findViewById(R.id.layout_followed));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> (fans + "人").equals(text(a, R.id.tv_fans_count)));
        assertEquals(mine, store.find("follows", "user_id", "1").size());
    }
}
