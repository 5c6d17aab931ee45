/*
 * Robolectric tests sign in, open the main screen on the community's newest feed and publish
 * moments through the publish screen, then check what reaches the stub server's store, the local
 * database and the feed. Robolectric does not run started activities, so each picker the publish
 * screen starts (photos, videos, topics, places) is built from the intent it started, and its
 * result is passed back by hand with receiveResult. A teaching challenge, a news share sheet and
 * an event reach the same publish screen. The custom runner changes the class loader only for
 * tests whose names contain S3, and MediaStoreStandIn serves the test's own files as the device's
 * media store.
 */
package com.ralreren.albatross;

import static com.ralreren.albatross.CommunityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralreren.albatross.activity.LocationActivity;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.TopicAddActivity;
import com.ralreren.albatross.activity.community.PublishActivity;
import com.ralreren.albatross.activity.event.OperatedEventActivity;
import com.ralreren.albatross.activity.teaching.challenge.TeachingChallengeActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.share.activity.NormalShareActivity;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.utils.picker.MultiImageSelectorActivity;
import com.ralreren.albatross.utils.picker.MultiVideoSelectorActivity;
import com.ralreren.albatross.utils.picker.VideoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Publishing a moment from Main's float button, against stubs/server. */
@RunWith(PublishTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {
    /**
     * The S3 test's sandbox takes Apache HttpClient (and the S3 client) from the app's class path, as a
     * device from Android 9 does: android-all still holds the platform's old copy, which the S3 client can't use.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws org.junit.runners.model.InitializationError { super(c); }
        /**
         * Starts from the default sandbox configuration and, for S3 tests, excludes these packages
         * from the sandbox so they load from the test class path instead of android-all.
         */
        @Override protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod m) {
            InstrumentationConfiguration c = super.createClassLoaderConfig(m);
            // Selection is by method name: here only aVideoGoesToS3AndTheMomentNamesIt contains
            // S3, so every other test keeps the default sandbox.
            return !m.getName().contains("S3") ? c : new InstrumentationConfiguration.Builder(c)
                    .doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("com.amazonaws.")
                    .doNotAcquireClass("com.amazonaws.services.s3.AmazonS3Client").build();   // a class too: sandboxes are told apart by classes, not packages
        }
    }

    /**
     * A stub server per test instance; its store() holds the moments, topics, challenges and
     * s3_objects that tests read, change and delete.
     */
    private final StubServer server = StubServerRule.start();
    private MainActivity main;
    /**
     * The community list on the NEWEST tab; its entries are read through CommunityTest.data, where
     * index 2 is the newest moment.
     */
    private RecyclerView feed;

    @Before
    public void signedInOnTheNewestFeed() throws Exception {
        // Camera, location, storage and audio permissions are granted up front, so the permission
        // checks of the pickers and the place list pass without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Signed in before Main starts; moments posted later are asserted to carry user_id 1.
        StubServerRule.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed = openCommunity(main, "NEWEST");
    }

    /**
     * Clicks Main's float button and builds the publish screen from the intent Main started; the
     * assert fails first if the button opens another screen.
     */
    private PublishActivity openPublish() {
        main.findViewById(R.id.iv_floatView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    /** The newest moment on the server. */
    private JsonObject last() {
        // The last element of all() is taken as the newest moment, so this relies on the store
        // keeping insertion order.
        List<JsonObject> all = server.store().all("moments");
        return all.get(all.size() - 1);
    }

    /**
     * Compresses a w by h bitmap as JPEG at quality 90 into the cache directory and returns the
     * path, giving the pickers and thumbnails a real image size to read.
     */
    private static String jpeg(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** The intent as the started screen gets it on a device: a copy, not the caller's lists. */
    private static Intent parcelled(Intent intent) {
        // Writing to a Parcel and reading it back gives the started screen its own copy of the
        // extras, so changes it makes do not reach the caller's intent.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The position is rewound to 0 so the read starts where the write began.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    @Test
    public void postTextWithATopicAndTwoPhotosShowsItFirstInTheFeed() throws Exception {
        PublishActivity publish = openPublish();
        ((TextView) publish.findViewById(R.id.et)).setText("#挥杆技巧# 两张练习照");
        publish.findViewById(R.id.btn_choose_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        MediaStoreStandIn.fill(new File(jpeg("a.jpg", 640, 480)), new File(jpeg("b.jpg", 480, 640)));
        // The photo picker gets a parcelled copy of the intent, as a device would hand it.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, parcelled(pick.intent)).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));                // the camera, then the photos
        // Positions 1 and 2 are the two photos; position 0 is the camera tile.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.commit).performClick();
        // The picker's result is handed to the publish screen by hand, keyed by the intent it was
        // started with.
        shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Moments are counted first so the wait below can see exactly one new post.
        int before = server.store().all("moments").size();
        publish.findViewById(R.id.right).performClick();
        // The post must be stored and the publish screen must be finishing; either alone does not
        // end the wait.
        assertTrue(waitFor(() -> server.store().all("moments").size() == before + 1 && publish.isFinishing()));
        JsonObject m = last();
        assertEquals("TEXT_IMAGE", m.get("type").getAsString());
        assertEquals("1", m.get("user_id").getAsString());
        assertEquals(2, m.getAsJsonArray("thumbnailUris").size());
        // The first thumbnail's width must be above 0, so the post carries each photo's size.
        assertTrue(m.getAsJsonArray("thumbnailUris").get(0).getAsJsonObject().get("width").getAsInt() > 0);
        // The topic written between the # signs is sent as relation topic id 1.
        assertEquals(1, m.getAsJsonArray("relationTopics").get(0).getAsJsonObject().get("id").getAsInt());
        CommunityEntity first = data(feed).get(2);                      // after the topics row and the sticky
        assertEquals("#挥杆技巧# 两张练习照", first.getMessage());
        assertEquals(2, first.getThumbnailUris().size());
    }

    @Test
    public void bothPickersTurnedWithTheScreenKeepTheirFolderButton() throws Exception {
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.btn_choose_image).performClick();
        // recreate() rebuilds the picker as a screen turn does; its cancel button must still have
        // a click listener afterwards.
        org.robolectric.android.controller.ActivityController<MultiImageSelectorActivity> photos =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, parcelled(shadowOf(publish).getNextStartedActivityForResult().intent)).setup();
        photos.recreate();
        assertTrue(photos.get().findViewById(R.id.cancel).hasOnClickListeners());
        publish.findViewById(R.id.btn_choose_video).performClick();
        org.robolectric.android.controller.ActivityController<MultiVideoSelectorActivity> videos =
                Robolectric.buildActivity(MultiVideoSelectorActivity.class, shadowOf(publish).getNextStartedActivityForResult().intent).setup();
        videos.recreate();
        assertTrue(videos.get().findViewById(R.id.cancel).hasOnClickListeners());
    }

    @Test
    public void textOver500CharactersOrALongTopicIsRefused() throws Exception {
        PublishActivity publish = openPublish();
        // Requests are counted first so only those sent by this test are searched at the end.
        int before = server.requests().size();
        StringBuilder b = new StringBuilder();
        // 501 characters, one over the 500 the test name sets as the limit.
        for (int i = 0; i < 501; i++) b.append('字');
        ((TextView) publish.findViewById(R.id.et)).setText(b);
        publish.findViewById(R.id.right).performClick();
        // The refusal is a toast; no request may follow.
        assertEquals(publish.getString(R.string.community_publish_msg_limit_tip), ShadowToast.getTextOfLatestToast());
        ((TextView) publish.findViewById(R.id.et)).setText("#一二三四五六七八九#");   // a topic of at most 8 characters
        publish.findViewById(R.id.right).performClick();
        assertEquals(publish.getString(R.string.topic_add_tip), ShadowToast.getTextOfLatestToast());
        // Advances the main looper 500 ms in 100 ms steps so any deferred post would have been
        // sent before the check.
        for (int i = 0; i < 5; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // This test's requests are searched as one string for the line of the moments POST.
        assertFalse(server.requests().subList(before, server.requests().size()).toString().contains("POST /albatross/v1/moments"));
    }

    @Test
    public void aFailedPostBecomesADraftAndARefreshPostsIt() throws Exception {
        // The create URL is a static field: it is pointed at port 1 on localhost so the post
        // cannot connect, and the finally block restores it so other tests reach the stub server.
        String url = ApiUrls.momentsCreateUrl;
        ApiUrls.momentsCreateUrl = "http://127.0.0.1:1/albatross/v1/moments";     // the network is down
        try {
            PublishActivity publish = openPublish();
            ((TextView) publish.findViewById(R.id.et)).setText("断网时写的动态");
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) publish.getSystemService("connectivity");
            android.net.NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);                                  // first with no network at all
            publish.findViewById(R.id.right).performClick();
            // With no network the progress dialog closes, the no-network toast shows and the
            // screen stays open for another try.
            assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
            assertFalse(publish.isFinishing());
            // With the network back but the URL still unreachable, the screen still finishes,
            // leaving the text as a draft.
            shadowOf(cm).setActiveNetworkInfo(network);
            publish.findViewById(R.id.right).performClick();
            assertTrue(waitFor(() -> publish.isFinishing()));
        } finally {
            ApiUrls.momentsCreateUrl = url;
        }
        // The draft is found in the feed by its text; it is marked unpublished and is the only
        // CommunityEntity row in the local database.
        CommunityEntity draft = null;
        for (CommunityEntity e : data(feed)) if ("断网时写的动态".equals(e.getMessage())) draft = e;
        assertNotNull(draft);
        assertFalse(draft.isPublishSuccess());
        assertEquals(1, XDbManager.getInstance().findAll(CommunityEntity.class).size());
        View swipe = (View) feed.getParent();                                       // pull to refresh retries drafts
        while (!(swipe instanceof com.ralreren.albatross.custom.AutoSwipeRefreshLayout)) swipe = (View) swipe.getParent();
        ((com.ralreren.albatross.custom.AutoSwipeRefreshLayout) swipe).autoRefresh();
        // The refresh, now with the URL restored, must post the draft to the server and clear it
        // from the database; findAll returning null also counts as cleared.
        assertTrue(waitFor(() -> "断网时写的动态".equals(last().get("message").getAsString())
                && (XDbManager.getInstance().findAll(CommunityEntity.class) == null || XDbManager.getInstance().findAll(CommunityEntity.class).isEmpty())));
    }

    @Test
    public void createATopicInThePickerAndItComesBackToTheText() throws Exception {
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.tv_hashtag).performClick();
        Intent intent = shadowOf(publish).getNextStartedActivity();
        TopicAddActivity picker = Robolectric.buildActivity(TopicAddActivity.class, intent).setup().get();
        // At least four topics must load before the search is used.
        assertTrue(waitFor(() -> ((RecyclerView) picker.findViewById(R.id.list_location)).getChildCount() >= 4));
        picker.findViewById(R.id.layout_search_title).performClick();
        ((TextView) picker.findViewById(R.id.search_title_auto_edit)).setText("长");
        picker.findViewById(R.id.tv_add_topic).performClick();                    // one character: refused
        assertEquals(picker.getString(R.string.topic_add_tip), ShadowToast.getTextOfLatestToast());
        ((TextView) picker.findViewById(R.id.search_title_auto_edit)).setText("长推杆");
        // Waits for the search request carrying sq= from the typed text before adding.
        assertTrue(waitFor(() -> server.requests().toString().contains("sq=")));
        // Adding creates the topic on the server and finishes the picker; the publish text then
        // holds the topic wrapped in # signs.
        picker.findViewById(R.id.tv_add_topic).performClick();
        assertTrue(waitFor(() -> picker.isFinishing()));
        // Exactly one topic of this name is stored, so it was not created twice.
        assertEquals(1, server.store().find("topics", "name", "长推杆").size());
        assertEquals("#长推杆#", ((TextView) publish.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void aTopicTappedAfterARefreshOfThePickerComesBackToTheTextOnce() throws Exception {
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.tv_hashtag).performClick();
        TopicAddActivity picker = Robolectric.buildActivity(TopicAddActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.list_location);
        assertTrue(waitFor(() -> list.getChildCount() >= 4));
        // The first adapter is kept so the wait can tell that the refresh installed a new one.
        RecyclerView.Adapter<?> loaded = list.getAdapter();
        ((com.ralreren.albatross.custom.AutoSwipeRefreshLayout) picker.findViewById(R.id.swipeLayout)).autoRefresh();   // pull to refresh
        assertTrue(waitFor(() -> list.getAdapter() != loaded && list.getChildCount() >= 4));
        // The text must become exactly the first row's text plus a trailing #, so the tapped topic
        // is inserted once, not once per list loaded.
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.tv_location)).getText().toString();
        tap(list, list.getChildAt(0));
        assertTrue(waitFor(() -> picker.isFinishing()));
        assertEquals(name + "#", ((TextView) publish.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void pickANearbyPlaceAndThePostCarriesItsPosition() throws Exception {
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.layout_location).performClick();
        Intent intent = shadowOf(publish).getNextStartedActivity();
        LocationActivity places = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) places.findViewById(R.id.list_location);
        // More than one row must load, since the test picks the second.
        assertTrue(waitFor(() -> list.getChildCount() > 1));
        // The place name is the first line of the row's texts.
        String name = texts(list.getChildAt(1)).split("\n")[0];
        tap(list, list.getChildAt(1));
        assertTrue(waitFor(() -> places.isFinishing()));
        // The chosen name shows on the publish screen before posting.
        assertEquals(name, ((TextView) publish.findViewById(R.id.tv_location)).getText().toString());
        ((TextView) publish.findViewById(R.id.et)).setText("在这里打球");
        publish.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> "在这里打球".equals(last().get("message").getAsString())));
        JsonObject where = last().getAsJsonObject("locationBean");
        assertEquals(name, where.get("location_name").getAsString());
        // A latitude above 39 shows the post carries the chosen place's position rather than an
        // empty one.
        assertTrue(where.get("latitude").getAsDouble() > 39);
    }

    /**
     * All requests recorded from index from onward, joined into one string for searching request
     * lines.
     */
    private String sent(int from) {
        return server.requests().subList(from, server.requests().size()).toString();
    }

    @Test
    public void aChallengeEntryIsPostedOnlyAfterTheStatusSaysTheChallengeIsOpen() throws Exception {
        // The challenge screen is opened for challenge 1 of type IMAGE with a plain intent from
        // Main.
        Activity screen = Robolectric.buildActivity(TeachingChallengeActivity.class, new Intent(main, TeachingChallengeActivity.class)
                .putExtra("challengeId", "1").putExtra("challengeType", "IMAGE")).setup().get();
        // Waits until the challenge's title has loaded.
        assertTrue(waitFor(() -> texts(screen.getWindow().getDecorView()).contains("一杆进洞挑战")));
        screen.findViewById(R.id.tv_start_challenger).performClick();
        // Starting the challenge opens publish with the intent the challenge screen started.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((TextView) publish.findViewById(R.id.et)).setText("离旗杆一米");
        JsonObject challenge = server.store().get("challenges", "1");
        // The old expiry is kept and put back in finally, so the challenge is open again for the
        // second try.
        String expires = challenge.get("expire_time").getAsString();
        challenge.addProperty("expire_time", "2020-01-01 00:00:00");            // it ends while the entry is written
        int before = server.requests().size();
        try {
            publish.findViewById(R.id.right).performClick();
            // Checking the expired status gives this toast, and the screen neither posts nor
            // finishes.
            assertTrue(waitFor(() -> "挑战赛已过期".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            challenge.addProperty("expire_time", expires);
        }
        assertFalse(publish.isFinishing());
        assertFalse(sent(before).contains("POST /albatross/v1/moments"));
        publish.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> publish.isFinishing()));
        String s = sent(before);
        // The last status request must come before the first moments POST, so status is asked
        // again on the second try before posting; for example status, status, POST passes, while
        // status, POST, status fails.
        assertTrue(s, s.lastIndexOf("challenge/1/status") < s.indexOf("POST /albatross/v1/moments"));
        assertEquals("1", last().getAsJsonObject("challenge_item").get("challenge_id").getAsString());
        assertEquals("离旗杆一米", last().get("message").getAsString());
        server.store().delete("moments", last().get("id").getAsString());         // other tests count the entries
    }

    @Test
    public void shareANewsCardToTheCommunity() throws Exception {
        Activity news = Robolectric.buildActivity(NewsImageTextActivity.class, new Intent(main, NewsImageTextActivity.class)
                .putExtra("news_id", "3")).setup().get();
        pastFastClickGuard();                                // each share click drops one within 500 ms of the last
        news.findViewById(R.id.right).performClick();
        // ShareTest.next gives the intent the news screen started, from which the share sheet is
        // built.
        Activity sheet = Robolectric.buildActivity(NormalShareActivity.class, ShareTest.next(news)).setup().get();
        pastFastClickGuard();
        sheet.findViewById(R.id.share_to_community).performClick();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, ShareTest.next(sheet)).setup().get();
        // The publish screen shows the news title as the share card.
        assertEquals("第三轮开球时间公布", ((TextView) publish.findViewById(R.id.tv_share)).getText().toString());
        ((TextView) publish.findViewById(R.id.et)).setText("一起看比赛");
        publish.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> publish.isFinishing()));
        assertEquals("SHARING", last().get("type").getAsString());
        JsonObject card = last().getAsJsonObject("sharedItem");
        assertEquals("3", card.get("content_id").getAsString());
        assertEquals("第三轮开球时间公布", card.get("name").getAsString());
        // The card carries the news item's thumbnail address from the store.
        assertEquals("http://img.golf.example/n3_400.jpg", card.get("thumbnail_image_uri").getAsString());
        // Index 2 is the newest moment, as in the photo test.
        CommunityEntity first = data(feed).get(2);
        assertEquals("3", first.getSharedItem().getContent_id());
        // The feed row for the new moment shows both the card's title and the text.
        String row = texts(row(feed, first.getId()));
        assertTrue(row, row.contains("第三轮开球时间公布") && row.contains("一起看比赛"));
    }

    @Test
    public void anEventsPhotosPostUnderTheEvent() throws Exception {
        OperatedEventActivity event = Robolectric.buildActivity(OperatedEventActivity.class, new Intent(main, OperatedEventActivity.class)
                .putExtra("activityID", "2").putExtra("activityType", "LIFESHOW")).setup().get();
        assertTrue(waitFor(() -> texts(event.findViewById(R.id.des)).contains("拍下你最爱的球场")));
        event.findViewById(R.id.btn_join).performClick();
        // Joining starts a photo pick; its result is a single JPEG path under select_result, after
        // which the event starts the publish screen.
        shadowOf(event).receiveResult(shadowOf(event).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(jpeg("e.jpg", 640, 480)))));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(event).getNextStartedActivity()).setup().get();
        ((TextView) publish.findViewById(R.id.et)).setText("我最爱的球场");
        int before = server.requests().size();
        publish.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> publish.isFinishing()));
        // Event posts go to the life-show's own moments path and carry lifeshow_id 2.
        assertTrue(sent(before).contains("POST /albatross/v1/life-shows/2/moments"));
        assertEquals("我最爱的球场", last().get("message").getAsString());
        assertEquals("2", last().get("lifeshow_id").getAsString());
        assertEquals("1", last().get("user_id").getAsString());
        assertEquals(1, last().getAsJsonArray("thumbnailUris").size());
        server.store().delete("moments", last().get("id").getAsString());         // other tests count the event's moments
    }

    /** The device's media store as the host fills it: the files the test wrote. */
    public static class MediaStoreStandIn extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        static void fill(File... written) {
            files.clear();
            Collections.addAll(files, written);
            Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            // One row per file for whichever columns are asked: _id is the 1-based position, _data
            // the path, _display_name the name, _size the length, duration 10000 ms, and any other
            // column null; two files give ids 1 and 2.
            MatrixCursor c = new MatrixCursor(cols);
            for (File f : files) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++)
                    row[i] = "_id".equals(cols[i]) ? files.indexOf(f) + 1 : "_data".equals(cols[i]) ? f.getPath()
                            : "_display_name".equals(cols[i]) ? f.getName() : "_size".equals(cols[i]) ? f.length()
                            : "duration".equals(cols[i]) ? (Object) 10000 : null;
                c.addRow(row);
            }
            return c;
        }
        /**
         * Every URI reports video/mp4, photos included.
         */
        @Override public String getType(Uri u) { return "video/mp4"; }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            // Any URI opens the first file, read-only.
            return ParcelFileDescriptor.open(files.get(0), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Inserts, deletes and updates change nothing.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aVideoGoesToS3AndTheMomentNamesIt() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "swing.mp4");
        // 4096 bytes from a Random seeded with 7, so the content is the same on each run; the
        // stored size is later compared with this length.
        byte[] bytes = new byte[4096];
        new java.util.Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(video)) { out.write(bytes); }
        MediaStoreStandIn.fill(video);
        PublishActivity publish = openPublish();
        publish.findViewById(R.id.btn_choose_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        MultiVideoSelectorActivity picker = Robolectric.buildActivity(MultiVideoSelectorActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));                // the record tile, then the video
        grid.performItemClick(null, 1, 1);
        // Tapping the video opens a preview; its result goes back to the picker, and the picker's
        // result goes back to publish, in that order.
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        VideoPreviewActivity chosen = Robolectric.buildActivity(VideoPreviewActivity.class, preview.intent).setup().get();
        chosen.findViewById(R.id.tv_choose).performClick();
        shadowOf(picker).receiveResult(preview.intent, shadowOf(chosen).getResultCode(), shadowOf(chosen).getResultIntent());
        shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));     // the thumbnail step ends
        ((TextView) publish.findViewById(R.id.et)).setText("我的挥杆");
        assertTrue(video.delete());                                                 // gone before it is sent: the upload fails
        int before = server.requests().size();
        publish.findViewById(R.id.right).performClick();
        assertTrue(waitFor(() -> "上传失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
        // StubServerRule.settle runs before the checks that nothing was posted.
        StubServerRule.settle();
        // After the failed upload there is no moments POST, the screen stays open and the dialog
        // is closed, so the user can retry.
        assertFalse(sent(before).contains("POST /albatross/v1/moments") || publish.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        // The same bytes are written back so the retry can upload them.
        try (FileOutputStream out = new FileOutputStream(video)) { out.write(bytes); }
        publish.findViewById(R.id.right).performClick();
        // Polls in real time, up to 20 s, for the object named swing.mp4 to be stored.
        for (long end = System.currentTimeMillis() + 20000; server.store().find("s3_objects", "key", "swing.mp4").isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(20);
        synchronized (server.store()) {                                             // the post waits at the stand-in meanwhile
            assertTrue(waitFor(() -> sent(before).contains("POST /albatross/v1/moments")));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());                // the screen stays blocked during the post
        }
        // Once the store's lock is released the post completes and the screen finishes.
        assertTrue(waitFor(() -> publish.isFinishing()));
        List<JsonObject> stored = server.store().find("s3_objects", "key", "swing.mp4");
        assertEquals(1, stored.size());
        // The bucket is the app id from ApiUrls, and the stored size equals the 4096 bytes
        // written.
        assertEquals(ApiUrls.appId, stored.get(0).get("bucket").getAsString());
        assertEquals(bytes.length, stored.get(0).get("size").getAsInt());
        assertEquals("SHORTVIDEO", last().get("type").getAsString());
        assertEquals(ApiUrls.appId, last().get("bucketName").getAsString());
        assertEquals("swing.mp4", last().get("objectName").getAsString());
        // The new video moment is third in the feed, after the topics row and the sticky.
        assertEquals("我的挥杆", data(feed).get(2).getMessage());
        server.store().delete("moments", last().get("id").getAsString());         // other tests count the entries
    }
}
