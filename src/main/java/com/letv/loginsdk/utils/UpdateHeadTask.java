/*
 * Uploads the image file at path as a multipart POST to url, parses the JSON reply, and passes the
 * result to the callback on the main thread. The background step writes the part header, copies
 * the file bytes, writes the closing boundary, and reads the whole reply. Any exception there
 * becomes a null result. onPostExecute reads that result as either success or failure.
 */
package com.letv.loginsdk.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads an avatar file (multipart field "file") to the given address as soon as it is created; the
 * answer {"status":1,"picture":url} or {"status":0,"message":..} goes to the callback on the main thread.
 */
public class UpdateHeadTask extends AsyncTask<Void, Void, JSONObject> {
    public interface UpdateHeadCallback {
        void updateHeadSuccess(int status, String imageUrl);

        void updateHeadFailure(String reason);
    }

    private final String url;
    private final String path;
    private final UpdateHeadCallback callback;

    public UpdateHeadTask(String url, String path, UpdateHeadCallback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
        // The constructor starts the upload itself, so creating the object starts it, and the
        // object cannot be executed again.
        execute();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // A timestamp makes the boundary differ from call to call, which makes it unlikely to
        // occur inside the image bytes.
        String boundary = "----loginsdk" + System.currentTimeMillis();
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = c.getOutputStream();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(path);
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // A status of 400 or above is read from the error stream, so a JSON error body still
            // reaches the callback with its message.
            InputStream body = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = body.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            body.close();
            // A body that is not JSON throws here, and the catch below turns that into a null
            // result.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            LogInfo.log("UpdateHeadTask", e.toString());
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // optInt gives 0 when "status" is missing, so such a reply counts as a failure.
        if (result != null && result.optInt("status") == 1) {
            callback.updateHeadSuccess(1, result.optString("picture"));
        } else {
            // The reason is null when the request failed or the reply could not be parsed.
            callback.updateHeadFailure(result == null ? null : result.optString("message"));
        }
    }
}
