// Stand-in for the Sohu Changyan comment SDK's CyanSdk: topics, paged comments, counts, replies and likes,
// asked over HTTP (JSON envelope {code,message,data}) of the server at system property cyan.api.base.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicCountResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CyanSdk {
    public enum CommentActionType { DING }

    public static Config config = new Config();
    private static CyanSdk instance;
    private static final Gson GSON = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    private AccountInfo account;

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) instance = new CyanSdk();
        return instance;
    }

    public void loadTopic(String sourceId, String url, String title, CyanRequestListener<TopicLoadResp> l) {
        request("GET", "/cyan/topics/load?source_id=" + enc(sourceId) + "&title=" + enc(title), null, TopicLoadResp.class, l);
    }

    public void getCommentCount(String sourceId, String url, long topicId, CyanRequestListener<TopicCountResp> l) {
        request("GET", "/cyan/topics/count?source_id=" + enc(sourceId) + "&topic_id=" + topicId, null, TopicCountResp.class, l);
    }

    /**
     * Only page, size, order and sub_size reach the server here; the style and depth arguments are
     * dropped, while the real Changyan SDK passes them on with its request.
     */
    public void getTopicComments(long topicId, int pageSize, int page, String style, String order, int depth, int subSize,
                                 CyanRequestListener<TopicCommentsResp> l) {
        request("GET", "/cyan/topics/" + topicId + "/comments?page=" + page + "&size=" + pageSize + "&order=" + enc(order)
                + "&sub_size=" + subSize, null, TopicCommentsResp.class, l);
    }

    /**
     * Only content, reply_id and the stored account go into the body here; attachment, from, score
     * and metadata are dropped, while the real Changyan SDK sends them with the comment.
     */
    public void submitComment(long topicId, String content, long replyId, String attachment, int from, float score,
                              String metadata, CyanRequestListener<SubmitResp> l) {
        JsonObject b = new JsonObject();
        b.addProperty("content", content);
        b.addProperty("reply_id", replyId);
        b.add("passport", GSON.toJsonTree(account));
        request("POST", "/cyan/topics/" + topicId + "/comments", b.toString(), SubmitResp.class, l);
    }

    public void commentAction(long topicId, long commentId, CommentActionType type, CyanRequestListener l) throws CyanException {
        if (account == null) throw new CyanException("not logged in");
        request("POST", "/cyan/topics/" + topicId + "/comments/" + commentId + "/" + type.name().toLowerCase()
                + "?user=" + enc(account.isv_refer_id), "", Object.class, l);
    }

    public void setAccountInfo(final AccountInfo info, final CallBack cb) {
        request("POST", "/cyan/accounts", GSON.toJson(info), Object.class, new CyanRequestListener<Object>() {
            public void onRequestSucceeded(Object r) { account = info; if (cb != null) cb.success(); }

            public void onRequestFailed(CyanException e) { if (cb != null) cb.error(e); }
        });
    }

    public AccountInfo getAccountInfo() { return account; }

    private static String enc(String s) {
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (Exception e) { return ""; }
    }

    @SuppressWarnings("unchecked")
    private <T> void request(final String method, final String path, final String body, final Class<T> type,
                             final CyanRequestListener l) {
        new Thread(new Runnable() {
            public void run() {
                Object result;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cyan.api.base",
                            "http://changyan.example") + path).openConnection();
                    c.setRequestMethod(method);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream os = c.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                    JsonObject env = new JsonParser().parse(buf.toString("UTF-8")).getAsJsonObject();
                    if (env.get("code").getAsInt() != 1) throw new CyanException(env.get("message").getAsString());
                    result = env.has("data") ? GSON.fromJson(env.get("data"), type) : null;
                } catch (CyanException e) {
                    result = e;
                } catch (Exception e) {
                    result = new CyanException(String.valueOf(e));
                }
                final Object r = result;
                main.post(new Runnable() {
                    public void run() {
                        if (l == null) return;
                        if (r instanceof CyanException) l.onRequestFailed((CyanException) r);
                        else l.onRequestSucceeded(r);
                    }
                });
            }
        }).start();
    }
}
