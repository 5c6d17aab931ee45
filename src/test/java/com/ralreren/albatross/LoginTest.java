/*
 * Robolectric tests drive the app's sign-in flows from the Me tab through the login module's
 * screens against a StubServer. They then check both the app's UserCenterPrefs and the server's
 * store. Each test builds MainActivity through meTab and follows each started intent with next,
 * which also builds the screen it leads to. main brings a finished sign-in into the app by pausing
 * and resuming the same MainActivity. Values the UI never shows, such as a sent code or a session
 * token, are read straight from the store.
 */
package com.ralreren.albatross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.letv.loginsdk.activity.LetvLoginActivity;
import com.letv.loginsdk.activity.LetvLoginShareActivity;
import com.letv.loginsdk.activity.LetvRegisterActivity;
import com.letv.loginsdk.activity.LetvRegisterPasswordActivity;
import com.letv.loginsdk.activity.MessageAuthCodeActivity;
import com.letv.loginsdk.activity.ModifyNickNameActivity;
import com.letv.loginsdk.activity.PersonalInfoActivity;
import com.letv.loginsdk.db.PreferencesManager;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Application context shared by the UserCenterPrefs lookups and the local broadcast receiver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Server handle used only to read and edit its store: codes, sessions, accounts and users.
     */
    private final StubServer server = StubServerRule.start();

    /**
     * Takes the next intent the given activity started, which removes it from the shadow's queue,
     * so a second call sees the following start. It asserts that the intent targets type, then
     * builds and sets up that activity from the very intent, so its extras arrive. When the intent
     * has no component, the intent's own string is compared, so the assertion fails and shows the
     * intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), String.valueOf(i.getComponent() == null ? i : i.getComponent().getClassName()));
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Set only by meTab and used by main to pause and resume the same MainActivity, so main must
     * be called after meTab in a test.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * Grants the listed permissions before the activity is built, then sets it up, clicks the Me
     * tab and runs the looper until login_status exists. The tab's views are not there right after
     * the click.
     */
    private MainActivity meTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_SMS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = mainController.get();
        a.findViewById(R.id.rb_mine_id).performClick();
        StubServerRule.idleUntil(() -> a.findViewById(R.id.login_status) != null);
        return a;
    }

    /** The phone-entry page's field and button (built in code). */
    private static void enter(Activity page, String text) {
        // The page has no resource ids for these views: the content root's first child is taken as
        // the page layout. Its child 0 must be the EditText and child 1 the button, otherwise the
        // cast fails or the wrong view is clicked.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(text);
        root.getChildAt(1).performClick();
    }

    /**
     * A rejected password must leave the login screen open and the app signed out, with the login
     * module's own error toast shown.
     */
    @Test
    public void wrongPasswordShowsTheModulesMessage() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.login_status).performClick();
        LetvLoginActivity login = next(a, LetvLoginActivity.class);
        ((EditText) login.findViewById(com.letv.loginsdk.R.id.account_edittext)).setText(StubServerRule.ACCOUNT);
        ((EditText) login.findViewById(com.letv.loginsdk.R.id.password_edittext)).setText("wrong-pass");
        login.findViewById(com.letv.loginsdk.R.id.login_button).performClick();
        // Waits for that exact toast text rather than for any toast.
        assertTrue(StubServerRule.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(UserCenterPrefs.getInstance(app).isLoggedIn());
    }

    /**
     * Registers a new phone number: number page, password page, code page. It checks that the
     * server's account, session and user records line up with what the app saved.
     */
    @Test
    public void registerWithTheCodeTheServerSent() throws Exception {
        MainActivity a = meTab();
        a.findViewById(R.id.login_status).performClick();
        LetvLoginActivity login = next(a, LetvLoginActivity.class);
        login.findViewById(com.letv.loginsdk.R.id.register_now_textView).performClick();
        LetvRegisterActivity phone = next(login, LetvRegisterActivity.class);
        // The number is typed and submitted in one step through enter, and that must start the
        // password page.
        enter(phone, "13900001111");
        LetvRegisterPasswordActivity pwd = next(phone, LetvRegisterPasswordActivity.class);
        ((EditText) pwd.findViewById(com.letv.loginsdk.R.id.password_edittext)).setText("secret88");
        pwd.findViewById(com.letv.loginsdk.R.id.password_nextstep_btn).performClick();
        // The password step only starts the code screen after the server answers, so the test
        // idles until a start is queued.
        assertTrue(StubServerRule.idleUntil(() -> shadowOf(pwd).peekNextStartedActivity() != null));
        MessageAuthCodeActivity code = next(pwd, MessageAuthCodeActivity.class);
        // The code is read from the first sso_codes record sent to this number, and the test fails
        // if none was stored.
        String sent = server.store().find("sso_codes", "to", "13900001111").get(0).get("code").getAsString();
        ((EditText) code.findViewById(com.letv.loginsdk.R.id.edittext)).setText(sent);
        assertTrue(StubServerRule.idleUntil(code::isFinishing));
        // The code screen must finish with result code 250.
        assertEquals(250, shadowOf(code).getResultCode());
        JsonObject account = server.store().find("accounts", "mobile", "13900001111").get(0);
        // The token the login module saved must name a session whose uid is the new account's id.
        assertEquals(account.get("id").getAsString(), server.store().find("sso_sessions", "tk",
                PreferencesManager.getInstance().getSso_tk()).get(0).get("uid").getAsString());
        // The app only takes in the sign-in when it resumes.
        main(a);
        assertTrue(StubServerRule.idleUntil(() -> UserCenterPrefs.getInstance(app).isLoggedIn()));
        // The expected nickname ends in 1111, the last four digits of 13900001111.
        assertEquals("球友1111", UserCenterPrefs.getInstance(app).getNickName());
        // The app's user id must be the user_id of the users record whose accountId is the new
        // account's id.
        assertEquals(server.store().find("users", "accountId", account.get("id").getAsString()).get(0).get("user_id").getAsString(),
                UserCenterPrefs.getInstance(app).getUserId());
    }

    /** Back on an app screen: the sign-in is taken in on resume. */
    private void main(MainActivity a) {
        // A pause followed by resume replays onResume, where the app reads the sign-in the login
        // screens left behind.
        mainController.pause().resume();
    }

    /**
     * With an account saved but no module session, the sign-in click must open the saved-account
     * list, not the password screen. One tap on the list must sign in.
     */
    @Test
    public void savedAccountSignsInWithOneTap() throws Exception {
        StubServerRule.signIn();
        PreferencesManager.getInstance().setSso_tk("");     // the module's session ended, the account stays saved
        MainActivity a = meTab();
        // Waits until the app has noticed that the token is gone and shows itself signed out.
        assertTrue(StubServerRule.idleUntil(() -> !UserCenterPrefs.getInstance(app).isLoggedIn()));
        a.findViewById(R.id.login_status).performClick();
        LetvLoginShareActivity share = next(a, LetvLoginShareActivity.class);
        android.widget.ListView list = share.findViewById(com.letv.loginsdk.R.id.listView_show_account);
        // Taps row 0, the first saved account, as a list click with position 0 and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(StubServerRule.idleUntil(share::isFinishing));
        assertEquals(250, shadowOf(share).getResultCode());
        main(a);
        assertTrue(StubServerRule.idleUntil(() -> "球友小白".equals(((TextView) a.findViewById(R.id.nick_name)).getText().toString())));
        assertEquals("1", UserCenterPrefs.getInstance(app).getUserId());
    }

    /**
     * Renames the signed-in user from the personal info screen. The new nickname must reach the
     * account record, the app's name label and the users record.
     */
    @Test
    public void nicknameEditReachesTheServer() throws Exception {
        StubServerRule.signIn();
        MainActivity a = meTab();
        a.findViewById(R.id.nick_name).performClick();
        // The click on the name only starts the info screen after the looper runs, so the test
        // waits for a queued start.
        assertTrue(StubServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        PersonalInfoActivity info = next(a, PersonalInfoActivity.class);
        info.findViewById(com.letv.loginsdk.R.id.nickname_layout).performClick();
        ModifyNickNameActivity nick = next(info, ModifyNickNameActivity.class);
        enter(nick, "铁杆球迷");
        assertTrue(StubServerRule.idleUntil(nick::isFinishing));
        // Account record 10001 must hold the new nickname before the app resumes.
        assertEquals("铁杆球迷", server.store().get("accounts", 10001).get("nickname").getAsString());
        main(a);
        assertTrue(StubServerRule.idleUntil(() -> "铁杆球迷".equals(((TextView) a.findViewById(R.id.nick_name)).getText().toString())));
        // The users record 1 is checked only after resume, so the copy there comes later than the
        // account update.
        assertEquals("铁杆球迷", server.store().get("users", 1).get("nickname").getAsString());
        // Puts the account's previous nickname back in the store, the one the other tests in this
        // class assert.
        server.store().get("accounts", 10001).addProperty("nickname", "球友小白");
    }

    /**
     * Deletes the server session behind the saved token, so the app's check on opening the Me tab
     * is rejected.
     */
    @Test
    public void sessionEndsWhenTheServerRejectsTheToken() throws Exception {
        StubServerRule.signIn();
        JsonObject session = server.store().find("sso_sessions", "tk", PreferencesManager.getInstance().getSso_tk()).get(0);
        server.store().delete("sso_sessions", session.get("id").getAsString());
        MainActivity a = meTab();
        assertTrue(StubServerRule.idleUntil(() -> a.findViewById(R.id.login_status).getVisibility() == View.VISIBLE));
        assertFalse(UserCenterPrefs.getInstance(app).isLoggedIn());
        // The rejection must also clear the module's saved token to an empty string.
        assertEquals("", PreferencesManager.getInstance().getSso_tk());
    }

    /**
     * Password sign-in from the Me tab must raise the login status broadcast and show the user's
     * id and nickname.
     */
    @Test
    public void passwordSignInFromMeTab() throws Exception {
        MainActivity a = meTab();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_status).getVisibility());
        // A one-element array, so the anonymous receiver can count into it.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { broadcasts[0]++; }
        }, new IntentFilter("com.ralreren.albatross.login.status"));
        a.findViewById(R.id.login_status).performClick();
        LetvLoginActivity login = next(a, LetvLoginActivity.class);
        ((EditText) login.findViewById(com.letv.loginsdk.R.id.account_edittext)).setText(StubServerRule.ACCOUNT);
        ((EditText) login.findViewById(com.letv.loginsdk.R.id.password_edittext)).setText(StubServerRule.PASSWORD);
        login.findViewById(com.letv.loginsdk.R.id.login_button).performClick();
        assertTrue(StubServerRule.idleUntil(login::isFinishing));
        main(a);
        // At least one broadcast must arrive, and it only comes after the resume.
        assertTrue(StubServerRule.idleUntil(() -> broadcasts[0] > 0));
        UserCenterPrefs prefs = UserCenterPrefs.getInstance(app);
        assertTrue(prefs.isLoggedIn());
        assertEquals("1", prefs.getUserId());
        TextView name = a.findViewById(R.id.nick_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("球友小白", name.getText().toString());
    }
}
