/*
 * Exercises MainActivity's me tab, signed in and signed out, and the pages it opens (signature,
 * settings, feedback, medals, subscriptions, challenges) against the stub server. Most tests start
 * from meTab, which signs in and shows the tab, then follow each started Intent with next, which
 * asserts the target class and builds that activity by hand. The store is seeded before an action
 * and queried after it, while StubServerRule.idleUntil polls until views or prefs reflect the
 * server's answers. Fixed 600 ms sleeps space clicks in the settings and feedback pages from the
 * click before.
 */
package com.ralreren.albatross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.ralreren.albatross.activity.PhoneInfoActivity;
import com.ralreren.albatross.activity.medal.UserListFragment;
import com.ralreren.albatross.activity.medal.ui.MedalListActivity;
import com.ralreren.albatross.activity.personal.PersonalChallengerActivity;
import com.ralreren.albatross.activity.personal.RssActivity;
import com.ralreren.albatross.activity.personal.medal.view.PersonalMedalActivity;
import com.ralreren.albatross.activity.teaching.challenge.TeachingChallengeActivity;
import com.ralreren.albatross.activity.personal.PersonalAboutActivity;
import com.ralreren.albatross.activity.personal.PersonalSettingsActivity;
import com.ralreren.albatross.activity.personal.PersonalSignatureActivity;
import com.ralreren.component.feedback.activity.FeedbackActivity;
import com.ralreren.component.feedback.activity.SuccessActivity;
import com.google.gson.JsonObject;

import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * The whole StubServer is kept, and tests reach its data through server.store().
     */
    private final StubServer server = StubServerRule.start();

    /**
     * Returns an empty string when the id isn't inflated yet, so idleUntil conditions can poll
     * before the tab has built its views.
     */
    private static String text(android.app.Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void signedInTabShowsServerCountsAndCredit() throws Exception {
        StubServerRule.signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_mine_id).performClick();
        int moments = server.store().find("moments", "user_id", "1").size();
        int fans = server.store().find("follows", "follow_user_id", "1").size();
        // The expected counts come from the store, so the check holds for any seed; once
        // fans_count matches, the other counts are read without waiting.
        assertTrue(StubServerRule.idleUntil(() -> text(a, R.id.fans_count).equals(fans + "\n粉丝")));
        assertEquals(server.store().find("follows", "user_id", "1").size() + "\n关注", text(a, R.id.follow_count));
        assertEquals(moments + "\n动态", text(a, R.id.moment_count));
        assertEquals("球友小白", text(a, R.id.nick_name));
        assertEquals(server.store().get("users", 1).get("signature").getAsString(), text(a, R.id.tv_signature));
        long coins = server.store().get("balances", 1).get("coins").getAsLong();
        // The credit lands in UserCenterPrefs rather than a view and may come later, hence a
        // separate wait.
        assertTrue(StubServerRule.idleUntil(() -> UserCenterPrefs.getInstance(a).getCredit() == coins));
    }

    /** Opens the me tab signed in as user 1. */
    private static MainActivity meTab() throws Exception {
        StubServerRule.signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_mine_id).performClick();
        // The presence of layout_setting is the signal that the tab's content has been inflated.
        StubServerRule.idleUntil(() -> a.findViewById(R.id.layout_setting) != null);
        return a;
    }

    /**
     * Takes the intent that from most recently started and asserts its target class; Robolectric
     * doesn't launch it, so the activity is built and set up here.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void newSignatureReachesServerAndTab() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.tv_signature).performClick();
        // The editor is started for a result; Robolectric doesn't deliver results, so
        // receiveResult feeds it back later, and only after that does the tab show the new text.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        PersonalSignatureActivity edit = Robolectric.buildActivity(PersonalSignatureActivity.class, i).setup().get();
        ((EditText) edit.findViewById(R.id.et_signature)).setText("今天打出小鸟球");
        edit.findViewById(R.id.right).performClick();
        assertTrue(StubServerRule.idleUntil(edit::isFinishing));
        assertEquals("今天打出小鸟球", server.store().get("users", 1).get("signature").getAsString());
        shadowOf(a).receiveResult(i, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("今天打出小鸟球", text(a, R.id.tv_signature));
    }

    @Test
    public void settingsOpenTheStorePageAndAboutsPhoneInfo() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.layout_setting).performClick();
        PersonalSettingsActivity settings = next(a, PersonalSettingsActivity.class);
        Thread.sleep(600);
        settings.findViewById(R.id.goto_grade).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // goto_grade sends ACTION_VIEW with a market URI for this package.
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        Thread.sleep(600);
        settings.findViewById(R.id.personal_about).performClick();
        PersonalAboutActivity about = next(settings, PersonalAboutActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Four taps on the icon start nothing; the fifth opens PhoneInfoActivity.
        for (int n = 0; n < 4; n++) about.findViewById(R.id.mine_about_icon_id).performClick();
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.mine_about_icon_id).performClick();
        next(about, PhoneInfoActivity.class);
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.layout_setting).performClick();
        PersonalSettingsActivity settings = next(a, PersonalSettingsActivity.class);
        Thread.sleep(600);
        settings.findViewById(R.id.personal_logout).performClick();
        // Confirming finishes settings at once and clears the login in UserCenterPrefs; the tab
        // shows login_status instead of nick_name once the looper runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(UserCenterPrefs.getInstance(a).isLoggedIn());
        assertTrue(StubServerRule.idleUntil(() -> a.findViewById(R.id.login_status).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.nick_name).getVisibility());
    }

    @Test
    public void feedbackPostsTheFormAndShowsSuccess() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.layout_setting).performClick();
        PersonalSettingsActivity settings = next(a, PersonalSettingsActivity.class);
        Thread.sleep(600);
        settings.findViewById(R.id.personal_feedback).performClick();
        FeedbackActivity form = next(settings, FeedbackActivity.class);
        View submit = form.findViewById(R.id.feedback_btn_submit);
        EditText desc = form.findViewById(R.id.feedback_et_description);
        // Whitespace alone keeps submit disabled.
        desc.setText("   ");
        assertFalse(submit.isEnabled());
        assertEquals("请描述您遇到的问题", desc.getHint().toString());
        RecyclerView problems = form.findViewById(R.id.feedback_rv_problem);
        // The second problem type is stored as feedType 2, and the contact labelled 邮箱 is stored
        // as contactType 3.
        problems.getChildAt(1).performClick();
        RecyclerView contacts = form.findViewById(R.id.feedback_rv_contact);
        for (int n = 0; n < contacts.getChildCount(); n++) {
            View c = contacts.getChildAt(n);
            if ("邮箱".equals(((TextView) c.findViewById(R.id.feedback_name)).getText().toString())) c.performClick();
        }
        desc.setText("视频播放卡顿");
        ((EditText) form.findViewById(R.id.feedback_et_contact)).setText("golfer@example.com");
        String url = com.ralreren.component.feedback.util.FeedbackConfig.feedbackUrl;
        // The static URL points at a port with no listener, so the submit fails, shown by the
        // toast and the form staying open; finally restores the URL for the retry and for other
        // tests.
        com.ralreren.component.feedback.util.FeedbackConfig.feedbackUrl = "http://127.0.0.1:1/feedback/v1/submit"; // nothing answers there
        try {
            submit.performClick();
            assertTrue(StubServerRule.idleUntil(() -> "提交失败，请稍后重试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
            assertFalse(form.isFinishing());
        } finally {
            com.ralreren.component.feedback.util.FeedbackConfig.feedbackUrl = url;
        }
        // Spaces the retry click from the failed one.
        Thread.sleep(600);
        submit.performClick();
        assertTrue(StubServerRule.idleUntil(form::isFinishing));
        next(form, SuccessActivity.class);
        java.util.List<JsonObject> posted = server.store().all("feedbacks");
        // The newest feedback row is the one this submit posted.
        JsonObject f = posted.get(posted.size() - 1);
        assertEquals("视频播放卡顿", f.get("desc").getAsString());
        assertEquals("2", f.get("feedType").getAsString());
        assertEquals("3", f.get("contactType").getAsString());
        assertEquals("golfer@example.com", f.get("contact").getAsString());
    }

    /** True when a shown TextView under v reads text. */
    private static boolean shows(View v, String text) {
        // A hidden view prunes its whole subtree, so text on a page that isn't shown doesn't
        // count.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void medalPageListsItsUsers() throws Exception {
        StubServerRule.signIn();
        MedalListActivity medals = Robolectric.buildActivity(MedalListActivity.class).setup().get();
        View root = medals.getWindow().getDecorView();
        // Waits for both medal names and for owned medal id 1 before the user list is refreshed.
        assertTrue(StubServerRule.idleUntil(() -> shows(root, "老鹰") && shows(root, "果岭") && medals.getOwnedMedalIds().contains("1")));
        // Only the first UserListFragment found is refreshed.
        for (android.support.v4.app.Fragment f : medals.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserListFragment) { ((UserListFragment) f).onRefresh(); break; }   // pulled down once the own medals are known
        }
        assertTrue(StubServerRule.idleUntil(() -> {
            // Each poll also advances the looper by 100 ms.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shows(root, "球友小白") && shows(root, "果岭");
        }));
        String shown = StartTest.texts(root);   // the signed-in user first, once
        // indexOf equal to lastIndexOf proves the nickname appears exactly once.
        assertTrue(shown, shown.contains("球友小白") && shown.indexOf("球友小白") == shown.lastIndexOf("球友小白"));
    }

    @Test
    public void myMedalsShowTheCurrentAndPastPeriods() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.layout_medal).performClick();
        PersonalMedalActivity mine = next(a, PersonalMedalActivity.class);
        RecyclerView history = mine.findViewById(R.id.history_list);
        // At least two items: the current period and a past one.
        assertTrue(StubServerRule.idleUntil(() -> history.getAdapter().getItemCount() >= 2));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_main_medal).getVisibility());
    }

    @Test
    public void cancellingASubscriptionRemovesItFromListAndServer() throws Exception {
        // A reservation of match 3 for user 1, seeded before the list opens, gives it exactly one
        // row.
        JsonObject r = new JsonObject();
        r.addProperty("match_id", "3");
        r.addProperty("user_id", "1");
        server.store().create("reservations", r);
        MainActivity a = meTab();
        a.findViewById(R.id.layout_rss).performClick();
        RssActivity rss = next(a, RssActivity.class);
        android.widget.ListView list = rss.findViewById(R.id.rss_list);
        assertTrue(StubServerRule.idleUntil(() -> list.getChildCount() == 1 && shows(list, "公开赛 决赛轮")));
        list.getChildAt(0).findViewById(R.id.layout_subscribe).performClick();
        // The cancel must first delete the row in the store; then the adapter empties and the
        // empty view shows.
        assertTrue(StubServerRule.idleUntil(() -> server.store().find("reservations", "user_id", "1").isEmpty()));
        assertTrue(StubServerRule.idleUntil(() -> rss.findViewById(R.id.rss_emptyView).getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void challengerEntryOpensItsChallenge() throws Exception {
        // A signup of user 1 for challenge 1 makes the challenger list non-empty.
        JsonObject entry = new JsonObject();
        entry.addProperty("challenge_id", "1");
        entry.addProperty("user_id", "1");
        entry.addProperty("start_time", "2026-12-03 09:00:00");
        server.store().create("challenge_signups", entry);
        MainActivity a = meTab();
        a.findViewById(R.id.layout_challenger).performClick();
        PersonalChallengerActivity mine = next(a, PersonalChallengerActivity.class);
        RecyclerView list = mine.findViewById(R.id.rv_recyclerview);
        assertTrue(StubServerRule.idleUntil(() -> shows(list, "晒出你的一杆进洞")));
        assertEquals(View.GONE, mine.findViewById(R.id.layout_empty_view).getVisibility());   // not covering the list
        // Tapping the item's overlay opens TeachingChallengeActivity.
        list.getChildAt(0).findViewById(R.id.challenge_item_overlay).performClick();
        Intent i = shadowOf(mine).getNextStartedActivity();
        assertEquals(TeachingChallengeActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void loggedOutTabShowsZerosAndRowsAskForSignIn() throws Exception {
        // No signIn here, so the tab shows zeros, hides nick_name, and the medal row starts the
        // login SDK's activity instead of the medal page.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_mine_id).performClick();
        assertTrue(StubServerRule.idleUntil(() -> text(a, R.id.fans_count).equals("0\n粉丝")));
        assertEquals(View.GONE, a.findViewById(R.id.nick_name).getVisibility());
        a.findViewById(R.id.layout_medal).performClick();
        assertEquals(com.letv.loginsdk.activity.LetvLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
