/*
 * Two handleError overloads take a stream item plus either what/extra codes or an exception,
 * returning a boolean.
 */
package com.ralreren.airjordanplayer.error;

import com.ralreren.airjordanplayer.data.VideoStreamItem;

/**
 * 错误处理器
 */
public interface VideoPlayerErrorHandler {

    boolean handleError(VideoStreamItem item, int what, int extra);

    boolean handleError(VideoStreamItem item, Exception e);


}
