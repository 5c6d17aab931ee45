/*
 * Both handleError overloads ignore the item, codes and exception and return false on every call.
 */
package com.ralreren.airjordanplayer.error;

import com.ralreren.airjordanplayer.data.VideoStreamItem;

/**
 * 错误处理
 */
public class LoggingVideoPlayerErrorHandler implements VideoPlayerErrorHandler {
    @Override
    public boolean handleError(VideoStreamItem item, int what, int extra) {

        return false;
    }

    @Override
    public boolean handleError(VideoStreamItem item, Exception exception) {

        return false;
    }

}
