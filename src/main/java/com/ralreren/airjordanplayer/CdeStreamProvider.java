/*
 * Resolves a stream item's play URL through the CDE helper in two steps. The linkshell URL is
 * derived on the caller's thread and stored on the item. A new thread then blocks on
 * getPlayUrlSync, parses the JSON reply with Gson, stores the play URL on the item and passes it
 * to the callback with the parsed error code. The callback therefore runs on that worker thread
 * after execute has returned, and cancel has no effect on a lookup already started.
 */
package com.ralreren.airjordanplayer;

import com.google.gson.Gson;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.letv.pp.func.CdeHelper;

public class CdeStreamProvider implements VideoStreamProvider {

    private CdeHelper mCdeHelper = VideoPlayerInfrastructureContext.getGlobalCdeHelper();

    @Override
    public void execute(final VideoStreamItem streamItemExternal, final VideoStreamProviderCallback callback) {
        // The item must be a VideoStreamItemPrivate, since the cast fails for any other
        // VideoStreamItem.
        final VideoStreamItemPrivate itemInternal = (VideoStreamItemPrivate) streamItemExternal;
        final String preferredSchedulingUri = itemInternal.getPreferredSchedulingUri();
        final String linkshellUri = mCdeHelper.getLinkshellUrl(preferredSchedulingUri);
        itemInternal.setLinkshellUri(linkshellUri);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String playUrlSyncJsonString = mCdeHelper.getPlayUrlSync(linkshellUri);
                // Gson fills fields by their names, so the reply's keys must be playUrl and
                // errCode whatever the accessor names are.
                PlayUrlSyncData playUrlSyncData = new Gson().fromJson(playUrlSyncJsonString, PlayUrlSyncData.class);
                String playUrl = playUrlSyncData.getPlayUrl();
                // errCode should be a numeric string; a missing or non-numeric value is reported
                // as -1 so the callback is still called.
                int errorCode;
                try {
                    errorCode = Integer.parseInt(playUrlSyncData.errCode);
                } catch (NumberFormatException e) {
                    errorCode = -1;
                }

                switch (errorCode) {
                    default:
                        // The play URL is stored on the item for every error code, including -1.
                        itemInternal.setPlayUrl(playUrl);
                        if (callback != null) {
                            callback.onCompletion(playUrl, errorCode);
                        }
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
    }

    public class PlayUrlSyncData {
        private String playUrl;
        private String errCode;

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public String getErrorCode() {
            return errCode;
        }

        public void setErrorCode(String errCode) {
            this.errCode = errCode;
        }
    }
}
