package com.ralreren.albatross;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.os.Looper;

import com.letv.loginsdk.LetvLoginSdkManager;
import com.letv.loginsdk.bean.DataHull;
import com.letv.loginsdk.bean.UserBean;
import com.letv.loginsdk.db.PreferencesManager;
import com.letv.loginsdk.network.task.GetResponseTask;
import com.letv.loginsdk.network.volley.VolleyRequest;
import com.letv.loginsdk.network.volley.VolleyResponse;
import com.letv.loginsdk.network.volley.toolbox.SimpleResponse;
import com.letv.loginsdk.utils.ConductAccountInfo;
import com.letv.loginsdk.utils.LetvUtils;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.services.LoginService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts stubs/server once for the tests and points the app's addresses at it; waits for the main looper. */
public final class StubServerRule {
    private static StubServer server;

    /** User 1's sign-in (stubs/server/data/accounts.json). */
    public static final String ACCOUNT = "golfer", PASSWORD = "golf2024";

    public static synchronized StubServer start() {
        if (App.instance != null && App.instance != RuntimeEnvironment.getApplication()) resetSession();
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("albatross.api.base", server.baseUrl() + "/albatross");
            String base = server.baseUrl();
            System.setProperty("cyan.api.base", base);
            System.setProperty("getui.api.base", base);
            System.setProperty("loginsdk.api.base", base);
            System.setProperty("loginsdk.oauth.base", base);
            System.setProperty("player.api.base", base + "/player/");
            System.setProperty("player.stats.url", base + "/stats/pl/?");
            System.setProperty("player.monitor.url", base + "/stats/monitor");
            System.setProperty("albatross.s3.endpoint", base + "/s3");
            System.setProperty("albatross.feedback.url", base + "/feedback/v1/submit");
            System.setProperty("albatross.share.url", base + "/sms/app/v1/share?caller=1009");
        }
        return server;
    }

    /** Runs the main looper until done() holds or the time is up (xUtils answers on other threads). */
    public static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;   // loaded CI machines are slow
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper until the stand-in has had no request for half a second: the answers under way have landed. */
    public static void settle() throws InterruptedException {
        idleUntil(() -> {
            synchronized (server.requests()) {
                int n = server.requests().size();
                return n == 0 || System.currentTimeMillis() - server.requests().get(n - 1).at > 500;
            }
        });
    }

    static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Opens a screen as the system would; it closes when the test ends (close). */
    public static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Ends a test as a user leaves: the answers under way land, the screens it opened close, and their last answers land. */
    public static void close() throws InterruptedException {
        settle();
        for (ActivityController<?> c : opened) c.close();
        opened.clear();
        settle();
    }

    /**
     * Signs user 1 in as the app does after LetvLoginActivity succeeds: the module's password login
     * against the stand-in, its token saved (ConductAccountInfo), then LoginService.onLoginSuccess.
     */
    public static void signIn() {
        start();
        final Application app = RuntimeEnvironment.getApplication();
        LoginService.initSdk(app);
        final UserBean[] result = {null};
        GetResponseTask.getGetResponseTaskInstance().getLoginTask(LetvUtils.getGSMInfo(app), ACCOUNT, PASSWORD, "", "", "1.0",
                new SimpleResponse<UserBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserBean> request, UserBean r, DataHull hull,
                                                  VolleyResponse.NetworkResponseState state) {
                        result[0] = r == null ? new UserBean() : r;
                    }
                });
        await(() -> result[0] != null);
        if (result[0].getStatus() != 1) throw new IllegalStateException("sign-in refused: " + result[0].getMessage());
        ConductAccountInfo.getInstance().saveUserInfo(app, ACCOUNT, result[0].getUid(), result[0].getSsoTK());
        LoginService.onLoginSuccess(app, null);
        await(() -> UserCenterPrefs.getInstance(app).isLoggedIn());
    }

    /** Signs out as the settings screen does (LoginService.logout2). */
    public static void signOut() {
        LoginService.logout2(RuntimeEnvironment.getApplication(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(java.util.function.BooleanSupplier done) {
        try {
            if (!idleUntil(done)) throw new IllegalStateException("timed out");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new test's app: the session singletons still hold the last app's preferences and cookies. */
    private static void resetSession() {
        try {
            org.xutils.http.cookie.DbCookieStore.INSTANCE.removeAll();
        } catch (RuntimeException e) {
            System.err.println("cookies kept: " + e);
        }
        UserCenterPrefs.instance = null;
        LetvLoginSdkManager.instance = null;
        try {
            java.lang.reflect.Field f = PreferencesManager.class.getDeclaredField("context");
            f.setAccessible(true);
            f.set(null, null);
            // ButterKnife's click debounce waits for a main-looper post the last test may not have run.
            f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            f.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private StubServerRule() {}
}
