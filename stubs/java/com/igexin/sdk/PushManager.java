// Stand-in for the Getui push SDK's PushManager: initialize() connects to the push service at
// -Dgetui.api.base (stubs/server's Push route; none when unset), gets the client id and broadcasts
// it (action 10002), then broadcasts each message the service holds for it (action 10001), with
// the extras the app's receiver reads. sendFeedbackMessage() posts the receipt.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PushManager {
    /** The action the app's receiver declares in its manifest intent filter. */
    public static final String ACTION = "com.igexin.sdk.action.PUSH";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) {
        try {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject client = new JSONObject(call("POST", "/push/v1/clients", "device=" + URLEncoder.encode(String.valueOf(device), "UTF-8")));
            String cid = client.getJSONObject("data").getString("cid");
            send(context, new Intent(ACTION).putExtra("action", 10002).putExtra("clientid", cid));
            JSONArray messages = new JSONObject(call("GET", "/push/v1/clients/" + cid + "/messages", null)).getJSONArray("data");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                send(context, new Intent(ACTION).putExtra("action", 10001).putExtra("payload", m.getString("payload").getBytes("UTF-8"))
                        .putExtra("taskid", m.getString("taskid")).putExtra("messageid", m.getString("messageid")));
            }
        } catch (Exception e) {
            // no push service
        }
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        try {
            call("POST", "/push/v1/feedback", "taskid=" + URLEncoder.encode(taskId, "UTF-8") + "&messageid="
                    + URLEncoder.encode(messageId, "UTF-8") + "&actionid=" + actionId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** One request to the service, made on its own thread (as the service does) and waited for. */
    private static String call(final String method, final String path, final String form) throws Exception {
        final String base = System.getProperty("getui.api.base");
        if (base == null) throw new IllegalStateException("no push service");
        final Object[] out = new Object[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
                    c.setRequestMethod(method);
                    if (form != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream os = c.getOutputStream();
                        os.write(form.getBytes("UTF-8"));
                        os.close();
                    }
                    if (c.getResponseCode() != 200) throw new IllegalStateException("push service: " + c.getResponseCode());
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
                    out[0] = b.toString("UTF-8");
                } catch (Exception e) {
                    out[0] = e;
                }
            }
        });
        t.start();
        t.join(5000);
        if (!(out[0] instanceof String)) throw new IllegalStateException("push service: " + out[0]);
        return (String) out[0];
    }
}
