/*
 * Holds the player's per-instance options: quality selection strategy, resize mode, screen
 * orientation, auto-rotation, debug flag and download flag, each read and written through plain
 * accessors. Defaults are portrait orientation, auto-rotation on, debug and downloading off, and a
 * null resize mode.
 */
package com.ralreren.airjordanplayer.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralreren.airjordanplayer.VideoPlayerDisplaySurfaceView;
import com.ralreren.airjordanplayer.conf.VideoPlayerConfiguration;
import com.ralreren.airjordanplayer.ui.strategy.LastSelectedQualityStrategy;
import com.ralreren.airjordanplayer.ui.strategy.StreamQualitySelectionStrategy;

public class VideoPlayerSetting {

    private Context mContext;

    private StreamQualitySelectionStrategy qualitySelectionStrategy;

    /**
     * Null until setResizeMode is called; no default is applied here.
     */
    private VideoPlayerDisplaySurfaceView.VideoDisplaySurfaceResizeMode resizeMode;

    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;

    /**
     * Sent as the "caller" query parameter on every metadata request built by the fetch task.
     */
    public static final String API_CALLER = "1003";

    private boolean enableRotateAutomatically = true;

    private boolean enableDebugMode = false;

    private boolean supportDownloading = false;

    private VideoPlayerConfiguration mConfiguration;

    public VideoPlayerSetting(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Falls back to a LastSelectedQualityStrategy built on the stored context when none is set.
     * The fallback is not stored, so each call made before a setter gives a new instance.
     */
    public StreamQualitySelectionStrategy getQualitySelectionStrategy() {
        return qualitySelectionStrategy == null ? new LastSelectedQualityStrategy(mContext) : qualitySelectionStrategy;
    }

    public void setQualitySelectionStrategy(StreamQualitySelectionStrategy qualitySelectionStrategy) {
        this.qualitySelectionStrategy = qualitySelectionStrategy;
    }

    public VideoPlayerDisplaySurfaceView.VideoDisplaySurfaceResizeMode getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(VideoPlayerDisplaySurfaceView.VideoDisplaySurfaceResizeMode resizeMode) {
        this.resizeMode = resizeMode;
    }

    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isEnableRotateAutomatically() {
        return enableRotateAutomatically;
    }

    public void setEnableRotateAutomatically(boolean enableRotateAutomatically) {
        this.enableRotateAutomatically = enableRotateAutomatically;
    }

    public boolean isEnableDebugMode() {
        return enableDebugMode;
    }

    public void setEnableDebugMode(boolean enableDebugMode) {
        this.enableDebugMode = enableDebugMode;
    }

    public boolean isSupportDownloading() {
        return supportDownloading;
    }

    public void setSupportDownloading(boolean supportDownloading) {
        this.supportDownloading = supportDownloading;
    }


    /**
     * Returns true whatever the orientation or auto-rotation settings hold.
     */
    public boolean isCanChangeScreenOrientation() {
        return true;
    }

    /**
     * orientation for player screen to be displayed
     */
    public enum ScreenOrientation {
        LANDSCAPE_LEFT, LANDSCAPE_RIGHT, PORTRAIT, PORTRAIT_UPSIDEDOWN
    }

}
