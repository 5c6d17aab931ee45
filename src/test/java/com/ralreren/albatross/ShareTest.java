/*
 * Robolectric tests of the share flow against the stub server. A news page's or a teaching
 * episode's share button starts NormalShareActivity with a ShareBean card built from the server's
 * record, and content the server lacks gets a promotion card. The share screen's WeChat and Weibo
 * targets either toast and set a preference or start the Weibo composer. The web page's JavaScript
 * bridge and link handling are checked too. next() pops started activities while idling,
 * shareNews() and shareScreen() build on it, and the WeChat system property is cleared after every
 * test.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralreren.albatross.activity.WebViewActivity;
import com.ralreren.albatross.activity.personal.MomentDetailActivity;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.share.activity.NormalShareActivity;
import com.ralreren.albatross.share.activity.SinaShareActivity;
import com.ralreren.albatross.share.bean.ShareBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The share service's cards, the share screen's targets and the web page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Runs after each test so the property set by weChatInstalledCompletesTheShare does not leak
     * into later tests in the same JVM, where WeChat must count as missing.
     */
    @After
    public void clear() { System.clearProperty("stub.wechat.installed"); }

    /** The next activity the given one started, waiting for the server's answer. */
    static Intent next(final Activity a) throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, since a captured local
        // must be effectively final.
        final Intent[] out = {null};
        // The condition both pops the next started activity and tests it, so the first non-null
        // intent is kept; idleUntil's result is ignored, so if nothing starts the caller gets
        // null.
        StubServerRule.idleUntil(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
        return out[0];
    }

    /** A news page's share button: the share service's card of the news, in the share screen. */
    private Intent shareNews(String id) throws InterruptedException {
        // setup() runs the whole lifecycle, so the page sends its request for the news with this
        // id before the button is pressed.
        Activity news = Robolectric.buildActivity(NewsImageTextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsImageTextActivity.class).putExtra("news_id", id)).setup().get();
        CommunityTest.pastFastClickGuard();                  // the share button drops a click within 500 ms of the last
        news.findViewById(R.id.right).performClick();
        // The share screen starts only after the server answers, hence next() rather than a single
        // look at the queue.
        return next(news);
    }

    @Test
    public void shareFromServerOpensTheCardOfTheContent() throws Exception {
        // News 3 exists in the stub store, so this card is built from real data rather than from
        // the fallback.
        Intent share = shareNews("3");
        assertEquals(NormalShareActivity.class.getName(), share.getComponent().getClassName());
        ShareBean card = share.getParcelableExtra("extra_share_data");
        // The expected title is read from the same store the server answers from, so the test
        // holds if that record's title changes.
        JsonObject news = StubServerRule.start().store().get("news", "3");
        assertEquals(news.get("title").getAsString(), card.getTitle());
        assertEquals("http://img.golf.example/n3_400.jpg", card.getImagePath());
        assertTrue(card.getUrl(), card.getUrl().endsWith("/share-pages/news/3"));
        // The share screen gets a title-type extra of 16 for a news card; 0 is the default if the
        // extra is missing.
        assertEquals(16, share.getIntExtra("extra_share_title_type", 0));
        // a teaching episode's share button: the episode's card
        Activity episode = Robolectric.buildActivity(TeachingDetailActivity.class, new Intent().putExtra("id", "101")).setup().get();
        // The list sits inside a pull-to-refresh wrapper, and the episode header is adapter
        // position 0.
        ListView list = ((PullToRefreshListView) episode.findViewById(R.id.layout_main_list_view)).getRefreshableView();
        // A null convertView makes the adapter build a fresh header view.
        View header = list.getAdapter().getView(0, null, list);
        // Waits until the header shows the episode name from the server; tapping share before that
        // would send a card without the episode's data.
        assertTrue(StubServerRule.idleUntil(() -> "挥杆基础第一课".contentEquals(((TextView) header.findViewById(R.id.name)).getText())));
        CommunityTest.pastFastClickGuard();
        header.findViewById(R.id.share).performClick();
        // The same next() helper works for the episode screen, which starts the share screen the
        // same way.
        card = next(episode).getParcelableExtra("extra_share_data");
        assertEquals("挥杆基础第一课", card.getTitle());
        assertTrue(card.getUrl(), card.getUrl().endsWith("/share-pages/teaching/101"));
    }

    @Test
    public void unknownContentFallsBackToThePromotionCard() throws Exception {
        // Id 404 is absent from the store, so the card falls back to the app's promotion text with
        // share type "4".
        ShareBean card = shareNews("404").getParcelableExtra("extra_share_data");
        assertEquals("互动社区玩个够，海量赛事看个够！快来下载！", card.getTitle());
        assertEquals("4", card.getShareType());
    }

    private NormalShareActivity shareScreen() throws InterruptedException {
        // The intent the news page sent is fed into a real share screen, so the targets act on
        // news 3's card.
        NormalShareActivity screen = Robolectric.buildActivity(NormalShareActivity.class, shareNews("3")).setup().get();
        // Without this, a tap on a target within 500 ms of the news page's share tap would be
        // dropped.
        CommunityTest.pastFastClickGuard();
        return screen;
    }

    @Test
    public void weChatInstalledCompletesTheShare() throws Exception {
        // This property makes the stub report WeChat as installed; clear() removes it afterwards.
        System.setProperty("stub.wechat.installed", "true");
        NormalShareActivity screen = shareScreen();
        screen.findViewById(R.id.share_to_wechat).performClick();
        assertTrue(StubServerRule.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        // The wx_is_share flag in the wx_share_or_login preferences is set when a WeChat share
        // goes out.
        assertTrue(screen.getSharedPreferences("wx_share_or_login", 0).getBoolean("wx_is_share", false));
    }

    @Test
    public void weChatMissingShowsTheMessage() throws Exception {
        NormalShareActivity screen = shareScreen();
        // The friends target goes through WeChat too; with the property unset, the toast appears
        // at once, with no waiting.
        screen.findViewById(R.id.share_to_friends).performClick();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // No share went out, so the flag keeps its default of false.
        assertFalse(screen.getSharedPreferences("wx_share_or_login", 0).getBoolean("wx_is_share", false));
    }

    @Test
    public void weiboOpensTheComposerWithTheCard() throws Exception {
        NormalShareActivity screen = shareScreen();
        screen.findViewById(R.id.share_to_weibo).performClick();
        Intent sina = next(screen);
        assertEquals(SinaShareActivity.class.getName(), sina.getComponent().getClassName());
        // The composer gets the same card, whose title is news 3's title.
        assertEquals("第三轮开球时间公布", ((ShareBean) sina.getParcelableExtra("extra_share_data")).getTitle());
    }

    private WebViewActivity webPage(String url) {
        // key_right_visible is false, so the page opens without its right button until a card
        // arrives.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "资讯").putExtra("url", url).putExtra("key_right_visible", false)).setup().get();
    }

    @Test
    public void webPageBridgeSharesTheCardItWasGiven() throws Exception {
        // The page is served by the stub server, so its HTML can also be fetched directly below.
        String url = StubServerRule.start().baseUrl() + "/share-pages/news/3";
        WebViewActivity page = webPage(url);
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("资讯", ((TextView) page.findViewById(R.id.middle_tv)).getText().toString());
        // The host's part: the page's script hands its card to the bridge when the page has loaded.
        String html;
        // Reads the whole body at once: the \A delimiter matches only at input start, so the
        // single token is the full stream.
        try (InputStream in = new URL(url).openStream()) { html = new Scanner(in, "UTF-8").useDelimiter("\\A").next(); }
        // Takes the object literal the page's script passes to JSON.stringify; the lazy match
        // stops at the first "})".
        Matcher m = Pattern.compile("JSON.stringify\\((\\{.*?\\})\\)").matcher(html);
        assertTrue(html, m.find());
        // The "Android" bridge must report that the page runs inside the app, or the page would
        // not hand over its card.
        assertEquals(true, ((WebViewActivity.JsAppInterface) shadowOf(web).getJavascriptInterface("Android")).isInApp());
        ((WebViewActivity.JsCallbackHandler) shadowOf(web).getJavascriptInterface("androidCall")).jsMethod(m.group(1));
        // Receiving the card replaces the title "资讯" with the card's title.
        assertEquals("第三轮开球时间公布", ((TextView) page.findViewById(R.id.middle_tv)).getText().toString());
        page.findViewById(R.id.right).performClick();
        // The right button now starts the share screen synchronously, so no idling is needed.
        Intent share = shadowOf(page).getNextStartedActivity();
        ShareBean card = share.getParcelableExtra("extra_share_data");
        assertEquals("第三轮开球时间公布", card.getTitle());
        assertEquals("H5SHARE_MATCH", card.getShareType());
        assertEquals(url, card.getUrl());
        // The card keeps the page's URL and id, and its type is H5SHARE_MATCH, as given by the
        // page's script.
        assertEquals("3", card.getId());
    }

    @Test
    public void webLinksGoToTheSystemOrTheApp() {
        WebViewActivity page = webPage(StubServerRule.start().baseUrl() + "/share-pages/news/3");
        WebView web = page.findViewById(R.id.webview);
        // Three system schemes and one app scheme whose query names a moment share with id 1.
        String[] links = {"tel:10086", "mailto:a@golf.example", "sms:10086", "legolflaunch://com.ralreren.albatross?type=SHARE_MOMENT&id=1"};
        Intent[] started = new Intent[links.length];
        for (int i = 0; i < links.length; i++) {
            // Each link must be consumed by the client (true) and start an activity, popped in
            // order.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links[i]));
            started[i] = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(Uri.parse("mailto:a@golf.example"), started[1].getData());
        // tel opens with ACTION_VIEW, mailto keeps its URI as data, and sms uses ACTION_SENDTO.
        assertEquals(Intent.ACTION_SENDTO, started[2].getAction());
        Intent app = started[3];
        String other = StubServerRule.start().baseUrl() + "/share-pages/news/1";
        // An http link on the stub server is not handed off; the same web view loads it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertEquals(MomentDetailActivity.class.getName(), app.getComponent().getClassName());
        // The app scheme opens the moment detail screen, with the id from the query as momentId.
        assertEquals("1", app.getStringExtra("momentId"));
    }
}
