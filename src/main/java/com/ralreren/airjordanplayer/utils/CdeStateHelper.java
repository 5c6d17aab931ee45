package com.ralreren.airjordanplayer.utils;

import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdeStateHelper {
    private static final Logger logger = LoggerFactory.getLogger(CdeStateHelper.class);

    private final static int MSG_STATE_CHANGE = 1;

    private final String mPlayUrl;
    private String mStateUrl;
    private CdeStateListener mListener;
    /**
     * Poll interval in milliseconds; start(long) replaces it only with values of 500 or more.
     */
    private long mSleepTime = 1 * 1000L;
    private Thread mStateThread;
    private boolean mIsLooper;
    /**
     * Starts at 0, so a first reading of 0 counts as unchanged and is never posted.
     */
    private long mLastDuration;
    private StateHandler mStateHandler;

    public CdeStateHelper(String url /*play url */, CdeStateListener listener, Looper looper) {
        mListener = listener;
        if (TextUtils.isEmpty(url) || !url.startsWith("http://127.0.0.1")) {
            mPlayUrl = url;
            mStateUrl = null;
            return;
        }

        // With no looper given, the calling thread's Looper is used, so the constructor must then
        // run on a thread that has one.
        if (looper == null) {
            looper = Looper.myLooper();
        }
        mStateHandler = new StateHandler(looper);

        //"http://127.0.0.1:6800/play?url=...","http://127.0.0.1:6800/state/play?url=...&cde=1&simple=1";
        mPlayUrl = url;
        // Every /play? in the URL is replaced, and maxDuration=1000 is appended along with cde and
        // simple.
        mStateUrl = url.replace("/play?", "/state/play?") + "&cde=1&simple=1&maxDuration=1000";
    }

    public boolean start() {
        return start(mSleepTime);
    }

    public boolean start(long sleepDuration) {
        boolean result = false;
        // After stop, mStateUrl is empty, so a stopped helper cannot be restarted and a new one is
        // needed.
        if (TextUtils.isEmpty(mStateUrl)) {
            logger.error("[CdeStateHelper.start] state url is null, play url: " + mPlayUrl);
            return result;
        }

        // Shorter intervals are ignored and the previous interval is kept; e.g. start(200) still
        // polls every 1000 ms.
        if (sleepDuration >= 500) {
            mSleepTime = sleepDuration;
        }
        if (mStateThread != null) {
            logger.error("[CdeStateHelper.start] thread already running, play url: " + mPlayUrl);
            return result;
        }

        result = true;
        mIsLooper = true;
        mStateThread = new Thread() {
            public void run() {
                logger.info("CdeStateHelper thread run, state url: " + mStateUrl);
                doGetStateHandle();
                logger.info("CdeStateHelper thread end, state url: " + mStateUrl);
            }
        };
        try {
            mStateThread.start();
        } catch (Exception e) {
            result = false;
            logger.error("[CdeStateHelper.start] thread start exception: " + e.toString());
        }

        return result;
    }

    private void doGetStateHandle() {
        // Counts consecutive failures of either kind; five in a row end the thread, and any good
        // or unchanged reading resets the count. E.g. four empty responses followed by a valid one
        // set it back to 0.
        int errorCount = 0;
        while (mIsLooper) {
            // The do-while(false) block lets each break skip the rest of the round and fall
            // through to the sleep.
            do {
                String response = doHttpGet(mStateUrl);
                // A null or empty response counts as an HTTP failure. It comes from a non-200
                // status, an I/O error or a missing connection.
                if (TextUtils.isEmpty(response)) {
                    if (++errorCount >= 5) {
                        logger.error("[CdeStateHelper.doGetStateHandle] http failed count :" + errorCount);
                        return;
                    }
                    break;
                }

                try {
                    JSONObject rjson = new JSONObject(response);
                    JSONObject djson = rjson.getJSONObject("data");
                    int duration = djson.getInt("downloadedDuration");
                    // Unchanged values are not posted, but they still count as a healthy round.
                    if (mLastDuration == duration) {//dupe
                        errorCount = 0;// reset count
                        break;
                    }

                    mLastDuration = duration;
                    // mIsLooper is checked again because stop may have run during the request. The
                    // Handler delivers arg1 to the listener on its looper's thread, not on this
                    // one.
                    if (mListener != null && mIsLooper) {
                        mStateHandler.sendMessage(mStateHandler.obtainMessage(MSG_STATE_CHANGE, duration, 0));
                    }
                    errorCount = 0;
                } catch (Exception e) {
                    if (++errorCount >= 5) {
                        logger.error("[CdeStateHelper.doGetStateHandle] json failed count :" + errorCount);
                        return;
                    }
                }
            } while (false);

            try {
                // stop interrupts this sleep, which ends the thread at once instead of after
                // another request.
                Thread.sleep(mSleepTime);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean stop() {
        boolean result = false;
        // Returns true only if a thread had been started. The flag is cleared before the
        // interrupt, so the poll thread exits instead of posting.
        if (mStateThread != null) {
            result = true;
            mIsLooper = false;
            try {
                mStateThread.interrupt();
            } catch (Exception e) {
            }
            mStateThread = null;
            mStateUrl = "";
        }
        return result;
    }

    /**
     * Returns the last value the poll thread stored, or 0 before any change was seen.
     */
    public long getDownloadDuration() {
        return mLastDuration;
    }

    /**
     * Runs on the looper given to the constructor. Only MSG_STATE_CHANGE is handled, and a null
     * listener drops the update.
     */
    private class StateHandler extends Handler {
        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATE_CHANGE:
                    if (mListener != null) {
                        mListener.onDownloadDurationChange(msg.arg1);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the body with each line ended by a newline, read with the platform default charset.
     * It returns null when no connection is made, the status is not 200, or an IOException occurs.
     */
    private String doHttpGet(String url) {
        String response = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            connection = getHttpURLConnection(url);
            if (connection == null) {
                return response;
            }

            connection.addRequestProperty("Connection", "close");
            connection.setReadTimeout(10 * 1000);
            final int code = connection.getResponseCode();
            final boolean bOK = HttpURLConnection.HTTP_OK == code;
            if (!bOK) {
                return response;
            }

            StringBuffer sbuffer = new StringBuffer();
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            String temp = null;
            while (null != (temp = br.readLine())) {
                sbuffer.append(temp + "\n");
            }
            response = sbuffer.toString();
        } catch (IOException e) {
            logger.error("[CdeStateHelper.doHttpGet] " + e.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    logger.error("[CdeStateHelper.doHttpGet] " + e.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error("[CdeStateHelper.doHttpGet] " + e.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private HttpURLConnection getHttpURLConnection(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection mConnection = null;
        try {
            // Uses the system's default HTTP proxy when one is set, but loopback URLs bypass it
            // with NO_PROXY; with no proxy set, the connection is direct.
            if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                mConnection = (HttpURLConnection) new URL(url).openConnection();
            } else {
                if (url.startsWith("http://127.0.0.1")) {
                    java.net.Proxy proxy = java.net.Proxy.NO_PROXY;
                    mConnection = (HttpURLConnection) new URL(url).openConnection(proxy);
                } else {
                    java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                            new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
                    mConnection = (HttpURLConnection) new URL(url).openConnection(proxy);
                }
            }
            mConnection.setUseCaches(true);
            mConnection.setRequestMethod("GET");
            mConnection.setConnectTimeout(5 * 1000);
        } catch (Exception e) {
            logger.error("[CdeStateHelper.getHttpURLConnection] " + e.toString());
        }
        return mConnection;
    }
}
