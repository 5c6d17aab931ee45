/*
 * Implements both handleError overloads with bodies that ignore their arguments and return false
 * for every call.
 */
package com.ralreren.airjordanplayer.error;

import com.ralreren.airjordanplayer.data.VideoStreamItem;

/**
 * 错误处理
 */
public class AnalyticsVideoPlayerErrorHandler implements VideoPlayerErrorHandler {
    @Override
    public boolean handleError(VideoStreamItem item, int what, int extra) {


        return false;
    }

    @Override
    public boolean handleError(VideoStreamItem item, Exception exception) {


        return false;
    }

}
