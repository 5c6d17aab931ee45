/*
 * Static helpers for HTTP GET, form POST, multipart file upload, file download and long polling,
 * built on HttpURLConnection, with a parallel pair of GET and POST methods on the Apache
 * HttpClient. Parameter maps go through encodeUrl into the query string. Connections take shared
 * headers and timeouts from buildConnection, or from buildClient on the Apache path. Bodies are
 * read line by line, gunzipped when Content-Encoding names gzip, and joined into one string. The
 * Strive variants wrap getRequest and postRequest in a retry loop with doubling pauses, and each
 * call opens and releases its own connection with no state shared between calls.
 */
package com.ralreren.airjordanplayer.statistic;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, and the only non-final field is LONGPOLLING_READ_TIMEOUT, which nothing
 * here reassigns.
 */
public class HttpUtil {
    /**
     * Connect timeout in milliseconds, used by buildConnection, buildClient and getLongPolling: a
     * host that does not accept the connection within 6 s fails the call.
     */
    public static final int CONNECT_TIMEOUT = 6000;
    /**
     * Default read timeout in milliseconds. It limits how long one blocking read may wait for
     * data, 7 s, and is passed to HttpURLConnection or used as the Apache socket timeout.
     */
    public static final int READ_TIMEOUT = 7000;

    /**
     * Builds a new DefaultHttpClient on each call with the same timeouts and header-like
     * parameters as buildConnection. Each caller shuts its connection manager down when done, so
     * no client is reused.
     */
    private static HttpClient buildClient(String cookie, String backupurl) {// 第二个参数可无
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
        httpParams.setParameter("User-Agent", "RalreRen");
        httpParams.setParameter("Accept-Charset", "UTF-8");
        httpParams.setParameter("Accept-Encoding", "gzip,deflate");
        // Connection: close is requested only on API levels above ICE_CREAM_SANDWICH_MR1; older
        // devices keep the platform default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            httpParams.setParameter("Connection", "close");
        }
        httpParams.setParameter("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        httpParams.setParameter("Accept", "*/*");
        List<Header> defaultHeaders = new ArrayList<Header>();
        // The backupurl and Cookie values go into DEFAULT_HEADERS, which DefaultHttpClient
        // attaches to every request it sends. Empty values are left out rather than sent as blank
        // headers.
        if (StringUtils.isNotEmpty(backupurl)) {
            defaultHeaders.add(new BasicHeader("backupurl", backupurl));
        }
        if (!StringUtils.isEmpty(cookie)) {
            defaultHeaders.add(new BasicHeader("Cookie", cookie));
        }
        httpParams.setParameter(ClientPNames.DEFAULT_HEADERS, defaultHeaders);

        return new DefaultHttpClient(httpParams);
    }

    /**
     * Opens, but does not connect, an HttpURLConnection with the shared headers, the fixed connect
     * timeout and the given read timeout, so callers can still set the method and output flags
     * first. If the URL cannot be parsed or opened, the exception is swallowed and null comes
     * back. The two callers here use the result inside their own try blocks, where a null ends in
     * their failure result.
     */
    public static HttpURLConnection buildConnection(String url, String cookie, String backupurl,
            int readTimeout) {
        HttpURLConnection connection = null;

        try {
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();

            connection.setRequestProperty("User-Agent", "RalreRen");
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            // Same API-level condition as in buildClient: the close header is sent only above
            // ICE_CREAM_SANDWICH_MR1.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                connection.setRequestProperty("Connection", "close");
            }
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Accept", "*/*");
            if (StringUtils.isNotEmpty(backupurl)) {
                connection.setRequestProperty("backupurl", backupurl);
            }

            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(readTimeout);
            // With caching off, every call, each retry included, goes to the network instead of
            // being answered from a stored response.
            connection.setUseCaches(false);

            if (!StringUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
        } catch (Exception e) {
        }

        return connection;
    }

    /**
     * Turns a map into a form-urlencoded query string, encoding keys and values as UTF-8 in the
     * map's iteration order. A null or empty map yields "", and a null value becomes an empty one,
     * so {a=null} gives "a=".
     */
    public static String encodeUrl(Map<String, String> params) {
        String data = "";
        try {
            if (params != null) {
                Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    // Each pair is prefixed with '&' and the first one is stripped afterwards:
                    // {a="x y", b="1"}, iterated in that order, builds "&a=x+y&b=1" and returns
                    // "a=x+y&b=1".
                    data = data +
                            "&" +
                            URLEncoder.encode(entry.getKey(), "UTF-8") +
                            "="
                            + URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8");
                }

                // The length check leaves "" unchanged for an empty map. Any non-empty result has
                // at least two characters, "&=", so a leading '&' is always there to drop.
                data = (data.length() > 1) ? data.substring(1) : data;
            }
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Sends a plain GET and reads only the Content-Length, not the body; getContentLength makes
     * the connection implicitly. No timeouts are set, so the connection's defaults apply. Returns
     * -1 when the server gives no length or when anything fails, because length starts at -1 and
     * is overwritten only on success.
     */
    public static int getRequestLength(String url) {
        int length = -1;

        HttpURLConnection connection = null;
        try {
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            length = connection.getContentLength();
        } catch (Exception e) {
            Log.e("Debug", "Error while getting length of file " + url, e);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Debug", "Error while disconnect HttpURLConnection");
                }
            }
        }

        return length;
    }

    /**
     * Convenience overload with no cookie and no backupurl header.
     */
    public static String getRequestStrive(String url, Map<String, String> map) {
        return getRequestStrive(url, map, null, null);
    }

    /**
     * Same retrying GET with a cookie but no backupurl header.
     */
    public static String getRequestStrive(String url, Map<String, String> map, String cookie) {
        return getRequestStrive(url, map, cookie, null);
    }

    /**
     * Retrying GET: one attempt plus up to three retries while StringUtils.isEmpty reports the
     * result empty, pausing 1 s, 2 s, then 4 s between attempts. A server that never answers
     * therefore costs four requests and at least 7 s of pauses, on top of each request's own
     * timeouts. Returns the first non-empty body, or "" when every attempt fails.
     */
    public static String getRequestStrive(String url, Map<String, String> map, String cookie,
            String backupurl) {
        String result = "";

        int count = 3;
        long timeout = 1000;
        // A local lock that nothing notifies, so wait just pauses for the timeout; the
        // synchronized block is needed because wait requires holding the object's monitor.
        Object lock = new Object();
        try {
            result = getRequest(url, map, cookie, backupurl, READ_TIMEOUT);
            while (count > 0 && StringUtils.isEmpty(result)) {
                try {
                    synchronized (lock) {
                        // An interrupt ends the pause early and is swallowed, so the next attempt
                        // starts at once.
                        lock.wait(timeout);
                    }
                } catch (Exception e) {}
                result = getRequest(url, map, cookie, backupurl, READ_TIMEOUT);
                count--;
                // Doubles the pause: 1000, 2000, then 4000 ms for the three retries; the 8000
                // computed after the last retry is never used.
                timeout = timeout * 2;
            }
            // Whatever form the last failed attempt took, the empty case is returned as the
            // literal "".
            if (StringUtils.isEmpty(result)) {
                result = "";
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static String postRequestStrive(String url, Map<String, String> map) {
        return postRequestStrive(url, map, null);
    }

    /**
     * Same retry schedule as getRequestStrive around postRequest. A form whose response keeps
     * coming back empty is submitted up to four times, with pauses of 1, 2 and 4 s between
     * submissions.
     */
    public static String postRequestStrive(String url, Map<String, String> map, String cookie) {
        String result = "";
        int count = 3;
        long timeout = 1000;
        Object lock = new Object();
        try {
            result = postRequest(url, map, cookie);
            while (count > 0 && StringUtils.isEmpty(result)) {
                try {
                    synchronized (lock) {
                        lock.wait(timeout);
                    }
                } catch (Exception e) {}
                result = postRequest(url, map, cookie);
                count--;
                timeout = timeout * 2;
            }
            if (StringUtils.isEmpty(result)) {
                result = "";
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Runs the GET on an already built URL. Returns the body joined without line breaks, "" for
     * any status other than 200, and null when an exception occurs, because result starts as null
     * and the catch block leaves it unchanged.
     */
    private static String getRequestwithCookie(String url, String cookie, String backupurl,
            int readTimeout) {
        String result = null;
        HttpURLConnection connection = null;
        BufferedReader in = null;

        try {
            connection = buildConnection(url, cookie, backupurl, readTimeout);

            connection.setRequestMethod("GET");
            connection.connect();

            // Only 200 counts as success; any other status, including other 2xx codes, gives "".
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                String temp = connection.getContentEncoding();
                // Gzip bodies are unwrapped before being decoded as UTF-8; any other
                // Content-Encoding value is read as plain UTF-8.
                if (temp != null && temp.contains("gzip")) {
                    GZIPInputStream gzis = new GZIPInputStream(connection.getInputStream());
                    in = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
                } else {
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            "UTF-8"));
                }

                String line = "";
                String content = "";
                // readLine drops line terminators, so a body "a\nb" comes back as "ab".
                while ((line = in.readLine()) != null) {
                    content += line;
                }
                result = content;
            } else {
                result = "";
            }
        } catch (Exception e) {
            Log.e("Debug", "Error while get request " + url, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Debug", "Error while closing inputstream");
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Debug", "Error while disconnect HttpURLConnection");
                }
            }
        }

        return result;
    }

    /**
     * Overload that passes a caller-chosen read timeout with no cookie or backupurl.
     */
    public static String getRequest(String requestUrl, Map<String, String> params, int readTimeout) {
        return getRequest(requestUrl, params, null, null, readTimeout);
    }

    /**
     * Overload using the default READ_TIMEOUT with no cookie or backupurl.
     */
    public static String getRequest(String requestUrl, Map<String, String> params) {
        return getRequest(requestUrl, params, null, null, READ_TIMEOUT);
    }

    /**
     * Builds the query from params and runs the GET with the cookie and backupurl headers, always
     * under READ_TIMEOUT. A null URL returns "" without any network call.
     */
    public static String getRequest(String requestUrl, Map<String, String> params, String cookie,
            String backupUrl) {
        String result = "";

        if (requestUrl == null) {
            return "";
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        String data = encodeUrl(params);
        if (!StringUtils.isEmpty(data)) {
            if (requestUrl.contains("?")) {
                requestUrl += "&" + data;
            } else {
                requestUrl += "?" + data;
            }
        }

        result = getRequestwithCookie(requestUrl, cookie, backupUrl, READ_TIMEOUT);

        return result;
    }

    /**
     * Same as the four-argument form but with a caller-supplied read timeout; getRequestStrive
     * goes through this form with READ_TIMEOUT.
     */
    public static String getRequest(String requestUrl, Map<String, String> params, String cookie,
            String backupUrl, int readtimeout) {
        String result = "";

        if (requestUrl == null) {
            return "";
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        String data = encodeUrl(params);
        if (!StringUtils.isEmpty(data)) {
            if (requestUrl.contains("?")) {
                requestUrl += "&" + data;
            } else {
                requestUrl += "?" + data;
            }
        }

        result = getRequestwithCookie(requestUrl, cookie, backupUrl, readtimeout);

        return result;
    }

    /**
     * Two-argument POST: a null URL gives "" without any network call, and a null map becomes
     * empty before delegating with no cookie.
     */
    public static String postRequest(String requestUrl, Map<String, String> params) {
        if (requestUrl == null) {
            return "";
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }
        return postRequest(requestUrl, params, null);
    }

    /**
     * Sends a form POST with the shared headers and READ_TIMEOUT, writes a body only when params
     * has entries, and returns the response body on 200. Every failure path returns "", never
     * null: a non-200 status, an exception, or a null connection from buildConnection.
     */
    public static String postRequest(String requestUrl, Map<String, String> params, String cookie) {
        String result = "";
        HttpURLConnection connection = null;
        BufferedReader in = null;

        try {
            connection = buildConnection(requestUrl, cookie, null, READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // A null or empty map sends no body; the else branch connects with nothing written.
            if (params != null && !params.isEmpty()) {
                byte[] data = null;
                OutputStream outstr = null;
                DataOutputStream dos = null;
                try {
                    StringBuilder postData = new StringBuilder();

                    // a lone "isBinaryData" entry is sent as the raw body
                    boolean isFirst = true;
                    boolean isBinaryData = false;
                    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        // The raw-body case needs the entry to be the last one and no earlier
                        // entry to have been appended, so it applies only to a map with exactly
                        // one entry whose key is "isBinaryData". When a second entry is present,
                        // that key is encoded like any other.
                        if (!iter.hasNext() && isFirst && entry.getKey().equals("isBinaryData")) {
                            postData.append(entry.getValue());
                            isBinaryData = true;
                        } else {
                            // Keys are appended unencoded, while values are URL-encoded as UTF-8
                            // and null values become empty. For example, {a="1", b="x y"} iterated
                            // in that order yields "a=1&b=x+y&" before the trailing '&' is
                            // removed.
                            postData.append(entry.getKey());
                            postData.append('=');
                            postData.append(URLEncoder.encode(
                                    entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
                            postData.append('&');
                            isFirst = false;
                        }
                    }

                    // The trailing '&' is removed only for form data, since a raw body has none
                    // appended.
                    if (!isBinaryData && postData.length() > 1) {
                        postData.deleteCharAt(postData.length() - 1);
                    }

                    // getBytes with no argument encodes with the platform default charset.
                    data = postData.toString().getBytes();
                } catch (Exception e) {

                }

                // connect runs before the body is written. If building the bytes threw, data stays
                // null and the request goes out with no body.
                connection.connect();
                // post data
                if (data != null) {
                    try {
                        // Both the raw stream and its DataOutputStream wrapper are closed in the
                        // finally block, the wrapper first and then the raw stream.
                        outstr = connection.getOutputStream();
                        dos = new DataOutputStream(new BufferedOutputStream(connection
                                .getOutputStream()));
                        dos.write(data);
                        dos.flush();
                    } catch (Exception ex) {
                        Log.e("Debug", "error happen when post data", ex);
                    } finally {
                        if (dos != null) {
                            dos.close();
                        }
                        if (outstr != null) {
                            outstr.close();
                        }
                    }
                }
            } else {
                connection.connect();
            }

            // getResponseCode completes the request and reads the status; only 200 is read as
            // success.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                String temp = connection.getContentEncoding();
                if (temp != null && temp.contains("gzip")) {
                    GZIPInputStream gzis = new GZIPInputStream(connection.getInputStream());
                    in = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
                } else {
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            "UTF-8"));
                }
                String line = "";

                // Lines are concatenated without separators, so a multi-line response loses its
                // line breaks.
                while ((line = in.readLine()) != null) {
                    result += line;
                }

                // cookies are parsed but not stored
                List<String> list = connection.getHeaderFields().get("set-cookie");
                if (list != null) {
                    for (String str : list) {
                        try {
                            String cookieValue = str.substring(0, str.indexOf(';'));
                            String[] c = cookieValue.split("=");
                        } catch (Exception e) {
                            Log.e("Debug", "error happen when keep cookie", e);
                        }
                    }
                }
            } else {
                result = "";
            }
        } catch (Exception e) {
            // Any exception ends here and yields "", including the one raised when buildConnection
            // returned null.
            Log.e("Debug", "Error while post request " + requestUrl, e);
            result = "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Debug", "Error while closing inputstream");
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Debug", "Error while disconnect HttpURLConnection");
                }
            }
        }

        return result;
    }

    /**
     * Streams a URL's body into filePath in 1024-byte chunks, replacing any existing file, and
     * sends none of the shared headers. If the connection or the file cannot be opened, or a read
     * fails, the method returns false, and bytes already written stay in the file.
     */
    public static boolean download(String imgUrl, String filePath) {
        boolean result = false;

        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            URL serverUrl = new URL(imgUrl);
            connection = (HttpURLConnection) serverUrl.openConnection();
            // The connect step is bounded at 5 s and each read at READ_TIMEOUT.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            // Read once, before the body, for the completeness check after the loop. Because
            // getContentLength returns an int, -1 also appears for lengths above
            // Integer.MAX_VALUE.
            int contentLength = connection.getContentLength();

            is = connection.getInputStream();
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(new File(filePath));

            byte[] buffer = new byte[1024];
            int readLength = -1;
            int totalReadLength = 0;
            while (true) {
                // read blocks until at least one byte arrives and returns -1 only at end of
                // stream, so this is the loop's only normal exit. A read that exceeds READ_TIMEOUT
                // throws and lands in the catch block.
                readLength = bis.read(buffer);
                if (-1 == readLength) {
                    break;
                }

                fos.write(buffer, 0, readLength);
                // For instance, a 2500-byte body read as 1024, 1024 and 452 bytes leaves
                // totalReadLength at 2500 to compare with the header.
                totalReadLength += readLength;
            }

            // Success means the bytes written equal the Content-Length header, or the server sent
            // no length; any other total returns false.
            if (contentLength == totalReadLength || contentLength < 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("Debug", "Error while download file " + imgUrl, e);
        } finally {
            // Each resource is closed in its own try, so one failing close does not stop the
            // others from being released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("Debug", "Error while closing inputstream");
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e("Debug", "Error while closing bis");
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("Debug", "Error while closing fos");
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Debug", "Error while disconnect HttpURLConnection");
                }
            }
        }

        return result;
    }

    /**
     * Form POST through a new Apache HttpClient: map entries become UTF-8 form pairs, and a 200
     * response returns the body trimmed of surrounding whitespace. Any other status or an
     * exception returns null. map must not be null, because its keys are read before the try block
     * and a null map throws to the caller.
     */
    public static String postRequesFromHttpClient(String url, Map<String, String> map,
            String cookie, String backupurl) {

        HttpClient httpclient = buildClient(cookie, backupurl);

        HttpPost httpPost = new HttpPost(url);
        // 参数
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        for (String strKey : map.keySet()) {
            nvps.add(new BasicNameValuePair(strKey, map.get(strKey)));
        }

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // EntityUtils.toString decodes the entity with the charset named in its
                // Content-Type, and trim strips leading and trailing whitespace, including a final
                // newline.
                return EntityUtils.toString(response.getEntity()).trim();
            }
        } catch (Exception e) {
            Log.e("Debug", "Error while postRequest" + url, e);
        } finally {
            // Also runs after the successful return inside the try. Shutting down the connection
            // manager closes this call's connections, so nothing is left open between calls.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * GET through a new Apache HttpClient with cookie and backupurl sent as default headers.
     * Returns the trimmed body on 200 and null otherwise; a null or empty map leaves url
     * unchanged.
     */
    public static String getRequestFromClient(String url, Map<String, String> map, String cookie,
            String backupurl) {
        String data = encodeUrl(map);
        if (!StringUtils.isEmpty(data)) {
            url += "?" + data;
        }

        String result = "";
        HttpClient httpclient = null;
        try {
            HttpGet httpGet = new HttpGet(url);

            // Because the client is built inside the try, the finally block shuts it down whenever
            // it exists and skips that when creation never happened.
            httpclient = HttpUtil.buildClient(cookie, backupurl);
            HttpResponse response = httpclient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                result = EntityUtils.toString(response.getEntity()).trim();
                return result;
            }
        } catch (Exception e) {
            Log.e("Debug", "Error while getRequest" + url, e);
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    /**
     * Uploads a file as one multipart/form-data part named file1, with filename useravatar and
     * type image/jpg. Returns the response body on 200, "" on any other status, and null on any
     * exception. The body is the boundary line, two part headers, a blank line, the raw file
     * bytes, CRLF, then the closing boundary line.
     */
    public static String uploadPicture(String requestUrl, File picFile) {
        String result = null;
        String BOUNDARY = "*****";// 边界标识
        String PREFIX = "--";
        String LINE_END = "\r\n";
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        BufferedReader in = null;

        try {
            URL serverUrl = new URL(requestUrl);
            httpURLConnection = (HttpURLConnection) serverUrl.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            // Unlike buildConnection, this connection asks for Keep-Alive and sets neither
            // timeouts nor Accept-Encoding, so the connection's default timeouts apply.
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                    + BOUNDARY);

            // getOutputStream connects implicitly, which is why there is no explicit connect call;
            // every request property must be set before this point.
            dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // writeBytes writes only the low byte of each char, which is exact here because the
            // boundary and part headers are ASCII.
            dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
            dos
                    .writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"useravatar\""
                            + LINE_END);
            dos.writeBytes("Content-Type:image/jpg" + LINE_END);

            dos.writeBytes(LINE_END);
            fis = new FileInputStream(picFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            // File bytes are copied as read, up to 1024 at a time, with no re-encoding.
            while ((len = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
            }

            dos.writeBytes(LINE_END);
            // The closing delimiter is the boundary with "--" on both sides, which ends the
            // multipart body.
            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);

            fis.close();
            dos.flush();

            // Asking for the response code sends the written request and waits for the status
            // line.
            if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
                String temp = httpURLConnection.getContentEncoding();
                if (temp != null && temp.contains("gzip")) {
                    GZIPInputStream gzis = new GZIPInputStream(httpURLConnection.getInputStream());
                    in = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
                } else {
                    in = new BufferedReader(new InputStreamReader(httpURLConnection
                            .getInputStream(), "UTF-8"));
                }
                String line = "";
                result = "";
                while ((line = in.readLine()) != null) {
                    result += line;
                }
            } else {
                result = "";
            }
            dos.close();
        } catch (Exception e) {

            // Any exception sets the result to null, which separates failure from the "" returned
            // for a non-200 reply.
            e.printStackTrace();
            result = null;
        } finally {
            // closeQuietly skips nulls, so resources that were never opened are passed over.
            closeQuietly(in);
            closeQuietly(fis);
            closeQuietly(dos);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Closes c when it is not null and logs an IOException instead of throwing it; exceptions of
     * other types still propagate.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("Debug", "Error while closing stream");
            }
        }
    }

    /**
     * Issues a GET whose read timeout is LONGPOLLING_READ_TIMEOUT, so the server may hold the
     * request open for up to a minute before answering. Returns the body on 200, "" on another
     * status, and null on a read timeout or any other exception; only the non-timeout failures are
     * logged. No cookie or backupurl header is sent.
     */
    public static String getLongPolling(String requestUrl, Map<String, String> params) {
        String result = "";
        HttpURLConnection connection = null;
        BufferedReader in = null;

        if (params == null) {
            params = new HashMap<String, String>();
        }

        String data = HttpUtil.encodeUrl(params);
        if (!StringUtils.isEmpty(data)) {
            if (requestUrl.contains("?")) {
                requestUrl += "&" + data;
            } else {
                requestUrl += "?" + data;
            }
        }


        try {
            // Header setup matches buildConnection without cookie or backupurl, and the read
            // timeout is set after this block instead of inside it.
            try {
                URL serverUrl = new URL(requestUrl);
                connection = (HttpURLConnection) serverUrl.openConnection();
                connection.setRequestProperty("User-Agent", "RalreRen");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    connection.setRequestProperty("Connection", "close");
                }
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                connection.setRequestProperty("Accept", "*/*");
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setUseCaches(false);
            } catch (Exception e) {
                // a failed setup surfaces below when the connection is used
            }
            connection.setRequestMethod("GET");
            // The limit applies to each blocking read, so a silent server triggers a
            // SocketTimeoutException after 60000 ms.
            connection.setReadTimeout(LONGPOLLING_READ_TIMEOUT);
            connection.connect();

            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                String temp = connection.getContentEncoding();
                if (temp != null && temp.contains("gzip")) {
                    GZIPInputStream gzis = new GZIPInputStream(connection.getInputStream());
                    in = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
                } else {
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            "UTF-8"));
                }

                String line = "";
                // Line breaks are dropped here, the same as in the other readers.
                while ((line = in.readLine()) != null) {
                    result += line;

                }
            } else {
                result = "";
            }
        } catch (SocketTimeoutException e) {
            // no data arrived within the polling timeout
            result = null;
        } catch (Exception e) {
            // Other failures also give null, including the exception raised when the connection
            // could not be opened.
            Log.e("Debug", "Error while get request " + requestUrl, e);
            result = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Debug", "Error while closing inputstream");
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Debug", "Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;

    }

    /**
     * Read timeout for getLongPolling in milliseconds, one minute. Static fields are initialized
     * when the class loads, so declaring it after its use has no effect.
     */
    private static int LONGPOLLING_READ_TIMEOUT = 60000;
}
