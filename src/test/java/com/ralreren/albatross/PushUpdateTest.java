/*
 * Runs the app's push, update, hot-patch and link handling under Robolectric against a stub server
 * whose store each test seeds and then reads back. Push tests start the push client and idle the
 * looper so that messages held in the store are delivered. The test then fires the posted
 * notification's pending intent and checks the intent it launches. Update and patch tests add or
 * change version rows before building MainActivity, then poll dialogs or the patch manager's list,
 * and undo their row changes in finally. Link tests resolve a view intent for a cold start, then
 * feed further links to the same running MainActivity through newIntent.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.WebViewActivity;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.news.GalaryActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.news.NewsRichtextActivity;
import com.ralreren.albatross.news.NewsVideoTextActivity;
import com.ralreren.albatross.utils.PatchLoader;
import com.ralreren.albatross.utils.login.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Push messages, the app update and its patch, links into the app. */
@RunWith(RobolectricTestRunner.class)
public class PushUpdateTest {
    /**
     * The finally blocks below delete or reset the rows a test changed, so later tests find the
     * store's seed rows as they were.
     */
    private final StubServer server = StubServerRule.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notFirstLaunch() {
        // Runs before every test so startup skips the first-launch path, which is keyed on this
        // preference being false.
        SharedPrefs.putBoolean(app, "file_user_data", "first_into", false);
    }

    /** The push service connects (as at the app's start) and delivers what the server holds. */
    private void connect() throws InterruptedException {
        // Idling after initialize lets the client's connect and delivery callbacks run before any
        // assertion reads the store or the notifications.
        PushManager.getInstance().initialize(app);
        StartTest.idle(200);
    }

    @Test
    public void pushOfEachTypeIsAcknowledgedShownAndOpensItsTarget() throws Exception {
        connect();
        String cid = ApiUrls.extraPath;
        // After the first connect the client's id must be registered exactly once.
        assertEquals(1, server.store().find("push_clients", "cid", cid).size());
        // Each row holds a push type code, the activity it must open and the extra that must carry
        // pushid "1"; types 4 and 5 open the same screen under different extra keys.
        Object[][] kinds = {{"3", MatchDetailActivity.class, "key_episodeid"}, {"4", TeachingDetailActivity.class, "teachingId"},
                {"5", TeachingDetailActivity.class, "id"}, {"6", NewsRichtextActivity.class, "news_id"},
                {"7", NewsVideoTextActivity.class, "news_id"}, {"8", NewsImageTextActivity.class, "news_id"},
                {"9", GalaryActivity.class, "news_id"}};
        for (Object[] k : kinds) {
            JsonObject payload = new JsonObject();
            payload.addProperty("type", (String) k[0]);
            payload.addProperty("pushid", "1");
            payload.addProperty("title", "推送 " + k[0]);
            payload.addProperty("content", "内容 " + k[0]);
            JsonObject m = new JsonObject();
            m.addProperty("cid", cid);
            // The payload travels as a JSON string nested inside the message, not as an object.
            m.addProperty("payload", payload.toString());
            JsonObject held = server.store().create("push_messages", m);
            // Connecting again makes the client pick up the message stored just above.
            connect();
            // The server writes its acknowledgement onto the stored row, and held is that row, so
            // "90001" shows the client reported receipt.
            assertEquals("90001", held.get("feedback").getAsString());
            Notification shown = null;
            // Titles differ per type, so matching on the title picks this iteration's notification
            // out of all those posted so far.
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (("推送 " + k[0]).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) shown = n;
            }
            assertNotNull("notification " + k[0], shown);
            // Sending the pending intent records the start on the application's shadow, where
            // getNextStartedActivity finds it.
            shown.contentIntent.send();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) k[1]).getName(), open.getComponent().getClassName());
            assertEquals("1", open.getStringExtra((String) k[2]));
            // Building the target with the received intent checks that the screen starts on the
            // pushed id without throwing.
            Robolectric.buildActivity(((Class<?>) k[1]).asSubclass(android.app.Activity.class), open).setup();
        }
    }

    /**
     * Stores a version row offering v with last forced version force, whose download path on the
     * stub server is named after v. It returns the stored row, whose id the caller deletes in
     * finally.
     */
    private JsonObject version(String v, String force) {
        JsonObject ver = new JsonObject();
        ver.addProperty("title", "新版本 " + v);
        ver.addProperty("desc", "修复问题");
        ver.addProperty("version_info", v);
        ver.addProperty("last_force_version_info", force);
        ver.addProperty("effect_time", "2020-01-01 00:00:00");
        ver.addProperty("channel_url", "/albatross/v1/app/packages/albatross-" + v + ".apk");
        return server.store().create("app_versions", ver);
    }

    @Test
    public void newerVersionDownloadsTheApkAndStartsTheInstaller() throws Exception {
        // The last forced version 0.9 is below 2.0, so this update is offered without being
        // forced; the next test forces it by passing 2.0.
        JsonObject v = version("2.0", "0.9");
        try {
            // Clearing earlier dialogs makes getLatestDialog reflect only what this activity
            // shows.
            ShadowDialog.reset();
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The update dialog appears only after the version check answers, so the test polls
            // for it before clicking the positive button to download.
            assertTrue(StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            Intent install = StartTest.next(m);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer intent's data is the saved file's path.
            File apk = new File(install.getData().getPath());
            assertTrue(apk.getPath(), apk.getPath().endsWith("/Albatross/albatross.apk"));
            // The stub serves "PK" followed by the package name, so this prefix proves the bytes
            // fetched from channel_url landed in that file.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("PKalbatross-2.0.apk"));
        } finally {
            server.store().delete("app_versions", v.get("id").getAsLong());
        }
    }

    @Test
    public void aFailedForcedDownloadCanBeClosedAndThenQuits() throws Exception {
        JsonObject v = version("2.0", "2.0");
        // Editing the returned row changes the stored row itself, pointing the download at a path
        // the stub does not serve so that it fails.
        v.addProperty("channel_url", "/albatross/v1/app/gone/albatross-2.0.apk");
        try {
            ShadowDialog.reset();
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
            MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
            update.getActionButton(DialogAction.POSITIVE).performClick();
            // The progress dialog replaces the update dialog, so the test waits for a different
            // latest dialog.
            assertTrue(StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != update));
            MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
            // The download runs asynchronously; the failure shows as the download_failed text in
            // the progress dialog's content.
            assertTrue(StubServerRule.idleUntil(() -> m.getString(R.string.download_failed).equals(String.valueOf(progress.getContentView().getText()))));
            // Because the update is forced, closing the failed download finishes MainActivity
            // rather than letting the user continue.
            progress.onBackPressed();
            assertFalse(progress.isShowing());
            assertTrue(StubServerRule.idleUntil(m::isFinishing));
        } finally {
            server.store().delete("app_versions", v.get("id").getAsLong());
        }
    }

    @Test
    public void patchIsDownloadedAndHandedToPatchLoader() throws Exception {
        // Row 1 is the seed version; the patch URL set here is cleared back to an empty string in
        // finally.
        JsonObject seed = server.store().get("app_versions", 1);
        seed.addProperty("patch_url", "/albatross/v1/app/packages/fix-1.apatch");
        try {
            // Clearing the request log lets the final check attribute the patch request to this
            // launch alone.
            server.requests().clear();
            Robolectric.buildActivity(MainActivity.class).setup();
            // Reflection reads the private patch list inside PatchLoader's manager. The list
            // reference is taken once and polled, since added patches go into that same list.
            java.lang.reflect.Field pm = PatchLoader.class.getDeclaredField("patchManager");
            pm.setAccessible(true);
            Object manager = pm.get(PatchLoader.getInstance(app));
            java.lang.reflect.Field patches = manager.getClass().getDeclaredField("patches");
            patches.setAccessible(true);
            final java.util.List<?> added = (java.util.List<?>) patches.get(manager);
            assertTrue(StubServerRule.idleUntil(() -> !added.isEmpty()));
            // The last added entry's path shows the patch was saved to the temp patch file before
            // being handed to the loader.
            assertTrue(String.valueOf(added), String.valueOf(added.get(added.size() - 1)).endsWith("/Albatross/Temp/patch.apatch"));
            assertTrue(server.requests().toString().contains("fix-1.apatch"));
        } finally {
            seed.addProperty("patch_url", "");
        }
    }

    @Test
    public void linkOpensItsScreenOnColdStartAndInARunningMain() throws Exception {
        // The link's query names a target screen type and an id; setPackage limits resolution to
        // this app's manifest filters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("legolflaunch://com.ralreren.albatross?type=teaching&id=2"));
        link.setPackage(app.getPackageName());
        String handler = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), handler);
        // Making the intent explicit for the resolved handler and running setup covers the
        // cold-start path through onCreate.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, link.setClassName(app, handler)).setup();
        Intent open = StartTest.next(c.get());
        assertEquals(TeachingDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("id"));
        // newIntent delivers the link to the already running activity, covering the warm path.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("legolflaunch://com.ralreren.albatross?type=match&id=1")));
        open = StartTest.next(c.get());
        assertEquals(MatchDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("key_episodeid"));
        String web = "legolflaunch://com.ralreren.albatross?type=web&url=";   // a page opens in the app only from its own servers
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web + Uri.encode("https://elsewhere.example/page"))));
        // A URL on a foreign host starts nothing.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // A URL under ApiUrls.getApiBase() opens in WebViewActivity.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web + Uri.encode(ApiUrls.getApiBase() + "/page"))));
        assertEquals(WebViewActivity.class.getName(), StartTest.next(c.get()).getComponent().getClassName());
    }
}
