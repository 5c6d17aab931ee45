/*
 * Robolectric tests of the shared HTTP, JSON and date helpers, run against the stub server. call()
 * gives a request an xUtils callback that records the body, "error:" plus the exception, or
 * "cancelled", then idles until one of these arrives. The tests parse the recorded bodies with
 * GsonUtils.fromJson2 and check the requests and store that the stub server keeps. The date checks
 * need no server and compare against the current clock.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.topic.TopicBeanEntity;
import com.ralreren.albatross.entity.topic.TopicCustomEntity;
import com.ralreren.albatross.entity.topic.TopicModel;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {
    /**
     * The stub server for this test instance; its requests() and store() show what HttpUtils sent
     * and changed.
     */
    private final StubServer server = StubServerRule.start();

    /** Runs one HttpUtils call to the end; returns the body, or "error:" and the failure. */
    private static String call(java.util.function.Function<Callback.CommonCallback<String>, Object> request) throws Exception {
        // Holds the outcome written by whichever callback method runs; null means no answer yet.
        final String[] out = new String[1];
        request.apply(new Callback.CommonCallback<String>() {
            public void onSuccess(String result) { out[0] = result; }
            public void onError(Throwable ex, boolean isOnCallback) { out[0] = "error:" + ex; }
            public void onCancelled(CancelledException cex) { out[0] = "cancelled"; }
            public void onFinished() {}
        });
        // Fails with "no answer" if no callback has written a result by the time idleUntil gives
        // up.
        assertTrue("no answer", StubServerRule.idleUntil(() -> out[0] != null));
        return out[0];
    }

    @Test
    public void httpUtilsGetsPagesWithQueryAndDeviceHeader() throws Exception {
        // The device-info string set here must reach the server as the X-Device-Info header.
        HttpUtils.setDeviceInfo("OS=Android;");
        Map<String, Object> query = new HashMap<>();
        // Page 0 of size 2 should give two topics and hasNext true, so the stub holds more than
        // two topics.
        query.put("page", 0);
        query.put("size", 2);
        String body = call(cb -> HttpUtils.get(ApiUrls.topicsUrl, query, cb));
        HttpRespObjectEntity<CommonEntity<TopicBeanEntity>> page = GsonUtils.fromJson2(body,
                new TypeToken<HttpRespObjectEntity<CommonEntity<TopicBeanEntity>>>() {}.getType());
        // A code of 1 in the envelope marks success.
        assertEquals(1, page.getCode().intValue());
        assertEquals(2, page.getData().getContent().size());
        assertTrue(page.getData().getHasNext());
        // The last recorded request is the one just made, since call() waits for its answer.
        StubServer.Recorded last = server.requests().get(server.requests().size() - 1);
        assertEquals("OS=Android;", last.header("X-Device-Info"));
    }

    @Test
    public void httpUtilsPostsJsonBodyAndDeletes() throws Exception {
        TopicModel model = new TopicModel();
        model.setName("Putting");
        model.setType("CUSTOM");
        // With null params, the model itself is sent as the JSON body; the reply carries the
        // created topic and its id.
        String created = call(cb -> HttpUtils.requestWithBody(ApiUrls.topicsUrl, null, model, cb));
        HttpRespObjectEntity<TopicCustomEntity> entity = GsonUtils.fromJson2(created,
                new TypeToken<HttpRespObjectEntity<TopicCustomEntity>>() {}.getType());
        assertEquals("Putting", entity.getData().getName());
        String id = String.valueOf(entity.getData().getId());
        call(cb -> HttpUtils.request(HttpMethod.DELETE, ApiUrls.topicsUrl + "/" + id, null, cb));
        // After the DELETE, the store has no topic with that id.
        assertNull(server.store().get("topics", Long.parseLong(id)));
    }

    @Test
    public void httpUtilsErrorStatusReachesOnError() throws Exception {
        // Topic 999 does not exist, so the error status reaches onError and call() returns an
        // "error:" string.
        assertTrue(call(cb -> HttpUtils.get(ApiUrls.topicsUrl + "/999", cb)).startsWith("error:"));
    }

    @Test
    public void gsonEnvelopeOfBrokenJsonIsNull() {
        // Broken JSON gives null instead of throwing.
        assertNull(GsonUtils.fromJson2("{code:", new TypeToken<HttpRespObjectEntity<String>>() {}.getType()));
    }

    @Test
    public void dateFormatsTheScreensShow() {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        // 10 s ago shows as "刚刚"; 5 min 1 s ago shows as "5分钟前", so part minutes are dropped.
        assertEquals("刚刚", DateUtils2.formatPostTime(full.format(new Date(now - 10000)), "MM-dd"));
        assertEquals("5分钟前", DateUtils2.formatPostTime(full.format(new Date(now - 5 * 60000 - 1000)), "MM-dd"));
        // An old date is shown in the given pattern, here 03-04.
        assertEquals("03-04", DateUtils2.formatPostTime("2020-03-04 10:00:00", "MM-dd"));
        assertEquals("2020-03-04", DateUtils2.formatDate("2020-03-04 10:00:00"));
        // Text that does not parse comes back unchanged.
        assertEquals("not a date", DateUtils2.formatDate("not a date"));
        assertTrue(DateUtils2.isPast("2020-03-04 10:00:00"));
        // A date-only string is accepted by isFuture, and a past day is not future.
        assertFalse(DateUtils2.isFuture("2020-03-04"));
    }
}
