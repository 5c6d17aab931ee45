/*
 * Contract for resolving a VideoStreamItem. execute answers through the callback with an m3u8
 * string and an error code on completion, or with an exception on failure; cancel is its stop
 * counterpart.
 */
package com.ralreren.airjordanplayer;

import com.ralreren.airjordanplayer.data.VideoStreamItem;

public interface VideoStreamProvider {

    public void execute(VideoStreamItem videoStreamItem, VideoStreamProviderCallback callback);

    public void cancel();

    public interface VideoStreamProviderCallback {
        void onCompletion(String m3u8, int errorCode);

        void onFailure(Exception e);
    }
}
