/*
 * Exercises the quiz screens end to end under Robolectric against the stub server's store, with
 * user 1 signed in and holding 5000 coins before each test. Tests build activities directly or
 * follow the intent a screen starts via next(). They poll with wait() until asynchronous loads
 * show the expected text, then click views found by their text with find() and climbed to a
 * clickable parent with up(). Outcomes are checked both on screen and in store rows (bets,
 * quizzes, balances), and tests that edit seed rows restore them in finally. The tall screen
 * qualifier and find()'s 1080 by 8000 layout keep list items laid out, so they can be found
 * without scrolling.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.WebViewActivity;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.activity.personal.PersonalQuizActivity;
import com.ralreren.albatross.activity.quiz.*;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;

/** Quizzes: the hall, a quiz and its bets, pass codes, creating, search, a match's quizzes, my quizzes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class QuizTest {
    /**
     * Only the store is kept: tests seed and check rows directly, and edits to a returned row
     * change the stored row itself.
     */
    private final Store st = StubServerRule.start().store();

    @Before
    public void signIn() {
        StubServerRule.signIn();
        // Resetting the balance before each test makes coin checks absolute, for example a 50
        // stake leaves 5000 - 50 = 4950.
        setCoins(5000);
    }

    @Test
    public void homeTileOpensTheHallWithItsQuizzesAndCreationSwitch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tile is found by its label, then up() climbs to layout_home_icon_3, the view
        // that takes the click.
        wait(() -> find(main, "竞猜") != null);
        up(find(main, "竞猜"), R.id.layout_home_icon_3).performClick();
        QuizActivity hall = next(main, QuizActivity.class);
        // The hall is ready only once its three section titles have loaded.
        wait(() -> find(hall, "冠军之争") != null && find(hall, "大厅竞猜") != null && find(hall, "小桌擂台") != null);
        hall.findViewById(R.id.btn_create).performClick();
        assertEquals(QuizTempletActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());

        // With creation disabled in quiz_settings, a freshly built hall answers the create button
        // with a toast and starts nothing; finally turns creation back on.
        st.get("quiz_settings", 1).addProperty("creation_enabled", false);
        try {
            QuizActivity off = hall();
            off.findViewById(R.id.btn_create).performClick();
            assertEquals(off.getString(R.string.quiz_create_disable), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(off).getNextStartedActivity());
        } finally {
            st.get("quiz_settings", 1).addProperty("creation_enabled", true);
        }
    }

    @Test
    public void aQuizWithAPassCodeOpensOnlyWithTheRightCode() throws Exception {
        QuizActivity hall = hall();
        // Quiz 2 carries a pass code, so clicking its card opens the code dialog instead of the
        // detail screen.
        card(hall, "2").findViewById(R.id.layout_quiz_root).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.edittext);
        input.setText("000000");
        d.findViewById(R.id.btn_confirm).performClick();
        // A wrong code shows the tips view and opens nothing.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tips).getVisibility());
        assertNull(shadowOf(hall).getNextStartedActivity());
        d.findViewById(R.id.btn_confirm).performClick(); // back to the input
        input.setText("135790");
        d.findViewById(R.id.btn_confirm).performClick();
        // The right code opens the detail with quiz_id 2.
        assertEquals("2", shadowOf(hall).getNextStartedActivity().getStringExtra("quiz_id"));
        assertTrue(ACache.get(hall).getString("2" + "1").contains("135790")); // quiz id + user id

        QuizActivity again = hall(); // the kept code opens it straight away
        card(again, "2").findViewById(R.id.layout_quiz_root).performClick();
        assertEquals("2", shadowOf(again).getNextStartedActivity().getStringExtra("quiz_id"));
    }

    @Test
    public void aBetMovesCoinsAndAddsTheBettor() throws Exception {
        QuizActivity hall = hall();
        up(find(hall, "冠军之争"), R.id.layout_quiz_root).performClick();
        QuizDetailActivity detail = next(hall, QuizDetailActivity.class);
        // The bettor count reads 5 before the bet and must reach 6 after it.
        wait(() -> find(detail, "5人") != null);
        slowClick(up(find(detail, "A.李昊桐"), R.id.layout_option_root).findViewById(R.id.filter));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Tips stay hidden because the 5000 balance covers the stake.
        assertEquals(View.GONE, sheet.findViewById(R.id.tips).getVisibility());
        sheet.findViewById(R.id.confirm).performClick();
        wait(() -> find(detail, "6人") != null);
        assertEquals(4950, coins());
        List<JsonObject> bets = st.find("bets", "quiz_id", "1");
        // The newest bet row for quiz 1 must belong to user 1.
        assertEquals("1", bets.get(bets.size() - 1).get("user_id").getAsString());
        assertEquals("待开奖", text(detail, R.id.status));

        detail.findViewById(R.id.more).performClick(); // six bettors: five avatars and "more"
        BettorsActivity bettors = next(detail, BettorsActivity.class);
        assertEquals("6", text(bettors, R.id.tv_count));
    }

    @Test
    public void aBetBeyondTheBalanceIsRefusedOnScreen() throws Exception {
        // With only 5 coins the sheet shows tips and its confirm button switches to the quiz_pay
        // label.
        setCoins(5);
        QuizDetailActivity detail = detail("2");
        slowClick(up(find(detail, "B.没有"), R.id.layout_option_root).findViewById(R.id.filter));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tips).getVisibility());
        TextView confirm = sheet.findViewById(R.id.confirm);
        assertEquals(detail.getString(R.string.quiz_pay), confirm.getText().toString());
        int bets = st.all("bets").size();
        confirm.performClick();
        // Confirming then opens a web page instead of betting, and neither the bet rows nor the
        // balance change.
        assertEquals(WebViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bets, st.all("bets").size());
        assertEquals(5, coins());
    }

    @Test
    public void aMatchsQuizTabTakesBets() throws Exception {
        MatchDetailActivity match = Robolectric.buildActivity(MatchDetailActivity.class,
                new Intent().putExtra("key_episodeid", "4")).setup().get();
        ViewPager pager = match.findViewById(R.id.pager);
        // The pager's adapter arrives after the episode loads, so the test waits for its four
        // pages before moving to page 1.
        wait(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(1);
        wait(() -> find(match, "B.不能") != null);
        slowClick(up(find(match, "B.不能"), R.id.layout_option_root).findViewById(R.id.filter));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Quiz 3 already held one bet; a second row shows this one was stored.
        wait(() -> st.find("bets", "quiz_id", "3").size() == 2);
        // 5000 - 4990 = 10 coins were taken for this bet.
        assertEquals(4990, coins());
        assertEquals("PRE_LOTTERY", st.get("quizzes", 3).get("status").getAsString()); // both seats taken
        assertEquals(match.getString(R.string.quiz_bet_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSettledQuizShowsItsResult() throws Exception {
        QuizDetailActivity detail = detail("4");
        assertEquals("已开奖", text(detail, R.id.status));
        // The result reads as 100 followed by the coin unit text.
        assertEquals("100乐高币", text(detail, R.id.tv_result_profit));
        assertEquals("50", text(detail, R.id.tv_earn_coins)); // 100 lost coins over two winners
    }

    @Test
    public void aCreatedQuizOpensAndIsInTheHallAndMyQuizzesUntilWithdrawn() throws Exception {
        QuizActivity hall = hall();
        hall.findViewById(R.id.btn_create).performClick();
        Intent toTemplet = shadowOf(hall).getNextStartedActivity();
        // toTemplet is kept so the templet's result can later be delivered back to the hall.
        QuizTempletActivity templet = Robolectric.buildActivity(QuizTempletActivity.class, toTemplet).setup().get();
        wait(() -> find(templet, "第一轮是否有一杆进洞?") != null);
        up(find(templet, "第一轮是否有一杆进洞?"), R.id.layout_root).performClick();
        wait(() -> templet.findViewById(R.id.tv_next_step).isEnabled()); // its two options are taken
        templet.findViewById(R.id.tv_next_step).performClick();
        Intent toCreate = shadowOf(templet).getNextStartedActivity();
        CreateQuizActivity create = Robolectric.buildActivity(CreateQuizActivity.class, toCreate).setup().get();
        // The new quiz is read at index before, which relies on all() listing rows in creation
        // order.
        int before = st.all("quizzes").size();
        submit(create, "B.没有");
        wait(create::isFinishing);
        String id = st.all("quizzes").get(before).get("id").getAsString();
        // Creating stakes 50 coins: 5000 - 50 = 4950.
        assertEquals(4950, coins());

        // Robolectric does not pass results back by itself, so the test hands create's result to
        // the templet and the templet's to the hall. The hall then opens the new quiz's detail.
        shadowOf(templet).receiveResult(toCreate, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        shadowOf(hall).receiveResult(toTemplet, Activity.RESULT_OK, shadowOf(templet).getResultIntent());
        assertEquals(id, shadowOf(hall).getNextStartedActivity().getStringExtra("quiz_id"));
        wait(() -> card(hall, id) != null);

        PersonalQuizActivity mine = Robolectric.buildActivity(PersonalQuizActivity.class).setup().get();
        wait(() -> card(mine, id) != null);
        // Withdrawing asks for confirmation, removes the card, marks the quiz CANCELLED and
        // returns the 50-coin stake.
        card(mine, id).findViewById(R.id.btn_pulloff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        wait(() -> card(mine, id) == null);
        assertEquals("CANCELLED", st.get("quizzes", id).get("status").getAsString());
        assertEquals(5000, coins());
    }

    @Test
    public void theTempletAllowsExactlyTwoOptions() throws Exception {
        // Built without extras, the templet loads its own event and question list.
        QuizTempletActivity templet = Robolectric.buildActivity(QuizTempletActivity.class).setup().get();
        wait(() -> find(templet, "谁将赢得本届冠军?") != null);
        // Choosing the question lists its candidate options, which start unchosen.
        up(find(templet, "谁将赢得本届冠军?"), R.id.layout_root).performClick();
        View next = templet.findViewById(R.id.tv_next_step);
        wait(() -> find(templet, "张新军") != null);
        assertFalse(next.isEnabled());
        up(find(templet, "李昊桐"), R.id.layout_root).performClick();
        assertFalse(next.isEnabled());
        up(find(templet, "吴阿顺"), R.id.layout_root).performClick();
        // Next becomes enabled only once two options are chosen.
        assertTrue(next.isEnabled());
        up(find(templet, "张新军"), R.id.layout_root).performClick();
        // A third choice is refused with a toast and leaves the two choices, and next, as they
        // were.
        assertEquals(templet.getString(R.string.quiz_create_option_max), ShadowToast.getTextOfLatestToast());
        assertTrue(next.isEnabled());
    }

    @Test
    public void withEveryEventOverTheTempletListsThemWithNoneChosen() throws Exception {
        // Every enabled event's end time is moved back so that all are over. The originals are
        // kept in order and restored by index in finally.
        List<JsonObject> events = st.find("quiz_events", "enabled", true);
        List<String> ends = new ArrayList<>();
        for (JsonObject e : events) {
            ends.add(e.get("endTime").getAsString());
            e.addProperty("endTime", "2020-01-01 18:00:00");
        }
        try {
            QuizTempletActivity templet = Robolectric.buildActivity(QuizTempletActivity.class).setup().get();
            // The events are still listed by name even though they are over.
            wait(() -> find(templet, "2036 中国公开赛") != null && find(templet, "2036 名人赛") != null);
            assertNull(find(templet, templet.getString(R.string.quiz_create_second))); // no event's questions
            assertFalse(templet.findViewById(R.id.tv_next_step).isEnabled());
            assertNull(ShadowToast.getTextOfLatestToast()); // no load failure
        } finally {
            for (int i = 0; i < events.size(); i++) events.get(i).addProperty("endTime", ends.get(i));
        }
    }

    @Test
    public void theSixthQuizOfTheDayGetsTheServersLimitToast() throws Exception {
        // The first 10 characters of now, yyyy-MM-dd, match every quiz created today.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<String> added = new ArrayList<>();
        // Cancelled copies of quiz 3, owned by user 1 and stamped now, are added until user 1 has
        // five quizzes dated today, counting any already there. finally deletes only the added
        // ones.
        while (st.find("quizzes", "banker_id", "1").stream().filter(q -> q.has("created_time")
                && q.get("created_time").getAsString().startsWith(now.substring(0, 10))).count() < 5) {
            JsonObject q = st.get("quizzes", 3).deepCopy();
            q.addProperty("banker_id", "1");
            q.addProperty("status", "CANCELLED");
            q.addProperty("created_time", now);
            added.add(st.create("quizzes", q).get("id").getAsString());
        }
        try {
            int before = st.all("quizzes").size();
            // This deadline falls before event 1's end, so only the daily limit can refuse it.
            CreateQuizActivity create = createFor("2036-10-19 18:00:00");
            submit(create, "A.有");
            // The server's refusal arrives as this toast; no row is added and the create screen
            // stays open.
            wait(() -> "创建次数超过五次".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(before, st.all("quizzes").size());
            assertFalse(create.isFinishing());
        } finally {
            for (String id : added) st.delete("quizzes", id);
        }
    }

    @Test
    public void aDeadlineAfterTheEventsEndIsRefused() throws Exception {
        int before = st.all("quizzes").size();
        // The deadline is a day past the event's end.
        submit(createFor("2036-10-20 18:00:00"), "A.有"); // the event ends on the 19th
        // The server refuses it with a failure toast, so no quiz is stored and no coins are taken.
        wait(() -> "创建失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, st.all("quizzes").size());
        assertEquals(5000, coins());
    }

    @Test
    public void searchFindsABankersQuizzes() throws Exception {
        QuizActivity hall = hall();
        hall.findViewById(R.id.right).performClick();
        QuizSeachMainActivity search = next(hall, QuizSeachMainActivity.class);
        ((EditText) search.findViewById(R.id.search_title_auto_edit)).setText("老");
        wait(() -> find(search, "老鹰") != null);
        ListView users = search.findViewById(R.id.list_search_keyword);
        // The first row of the keyword list is the matching user, which opens that banker's
        // quizzes.
        users.performItemClick(users.getChildAt(0), 0, 0);
        QuizSeachDetailActivity banker = next(search, QuizSeachDetailActivity.class);
        wait(() -> find(banker, "第一轮是否有一杆进洞?") != null); // user 2's quiz
        assertNull(find(banker, "冠军成绩能否低于标准杆10杆?")); // user 3's
        QuizSeachMainActivity again = Robolectric.buildActivity(QuizSeachMainActivity.class).setup().get();
        assertNotNull(find(again, "老鹰")); // kept in the search history
    }

    // ---- helpers

    private QuizActivity hall() throws Exception {
        QuizActivity hall = Robolectric.buildActivity(QuizActivity.class).setup().get();
        // The hall counts as loaded once quiz 1's title and quiz 2's card are both on screen.
        wait(() -> find(hall, "冠军之争") != null && card(hall, "2") != null);
        return hall;
    }

    private QuizDetailActivity detail(String id) throws Exception {
        QuizDetailActivity d = Robolectric.buildActivity(QuizDetailActivity.class, new Intent().putExtra("quiz_id", id)).setup().get();
        // The detail counts as loaded once the question text is non-empty.
        wait(() -> !text(d, R.id.question).isEmpty());
        return d;
    }

    /** The create screen as the templet opens it for event 1, question 12, with endTime as the event's end. */
    private CreateQuizActivity createFor(String endTime) {
        // Takes event 1's second question prototype from the store and parses it to a Question,
        // whose options are passed in the options extra as the templet would pass them.
        ArrayList<Option> options = new ArrayList<>(com.ralreren.albatross.json.GsonUtils.<com.ralreren.albatross.entity.quiz.Question>fromJson2(
                st.get("quiz_events", 1).getAsJsonArray("questionPrototypes").get(1).toString(),
                com.ralreren.albatross.entity.quiz.Question.class).getOptions());
        Intent i = new Intent().putExtra("eventID", "1").putExtra("eventName", "2036 中国公开赛")
                .putExtra("startTime", "2036-10-16 08:00:00").putExtra("endTime", endTime)
                .putExtra("questionID", "12").putExtra("questionName", "第一轮是否有一杆进洞?").putExtra("options", options);
        return Robolectric.buildActivity(CreateQuizActivity.class, i).setup().get();
    }

    /** Picks own option and a stake of 50, then creates. */
    private static void submit(CreateQuizActivity create, String option) throws Exception {
        wait(() -> find(create, option) != null);
        // Clicking the option's layout_root marks it as the creator's own side, and btn_50 sets
        // the stake before create is pressed.
        up(find(create, option), R.id.layout_root).performClick();
        create.findViewById(R.id.btn_50).performClick();
        create.findViewById(R.id.tv_create).performClick();
    }

    /** The card of quiz id in a list on screen, or null. */
    private static View card(Activity a, String id) {
        for (View v : all(a.getWindow().getDecorView())) {
            // Only RecyclerViews backed by a BaseQuickAdapter are searched, since only their data
            // lists can hold Quiz items.
            if (!(v instanceof RecyclerView) || !(((RecyclerView) v).getAdapter() instanceof BaseQuickAdapter)) continue;
            RecyclerView rv = (RecyclerView) v;
            for (int i = 0; i < rv.getChildCount(); i++) {
                // A child may report no adapter position (negative) or one beyond the data, so
                // both cases give a null item rather than an index error.
                int pos = rv.getChildAdapterPosition(rv.getChildAt(i));
                List data = ((BaseQuickAdapter) rv.getAdapter()).getData();
                Object item = pos < 0 || pos >= data.size() ? null : data.get(pos);
                if (item instanceof Quiz && id.equals(((Quiz) item).getId())) return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks after the app's fast-click window, with pending answers (the balance) delivered. */
    private static void slowClick(View v) throws InterruptedException {
        // The 510 ms sleep outlasts the fast-click window; idling the main looper then delivers
        // queued answers such as the balance before the click.
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // The class is checked before building, so a wrong screen fails on the class names rather
        // than later on a missing view.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The TextView showing text, after laying the window out tall. */
    private static TextView find(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out on every call lets RecyclerViews bind rows far down the list
        // and picks up data loaded since the last call.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        // The first match in breadth-first order is returned, so with duplicate texts the
        // shallower view wins.
        for (View v : all(root)) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        return null;
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        // The list grows while it is walked, giving a breadth-first scan of the whole tree; the
        // index loop avoids a concurrent-modification error.
        for (int i = 0; i < out.size(); i++)
            if (out.get(i) instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++) out.add(((ViewGroup) out.get(i)).getChildAt(j));
        return out;
    }

    private static View up(View v, int id) {
        while (v != null && v.getId() != id) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(v);
        return v;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * This edits the stored balance row of user "1" directly, with no request through the app.
     */
    private void setCoins(int n) { st.get("balances", "1").addProperty("coins", n); }

    private int coins() { return st.get("balances", "1").get("coins").getAsInt(); }

    private static void wait(BooleanSupplier done) throws InterruptedException {
        // idleUntil gives false when the condition never holds, which fails the test with "timed
        // out".
        assertTrue("timed out", StubServerRule.idleUntil(done));
    }
}
