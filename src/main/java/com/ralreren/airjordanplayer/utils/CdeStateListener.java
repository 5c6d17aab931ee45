/*
 * Callback that receives each newly polled downloaded duration from CdeStateHelper.
 */
package com.ralreren.airjordanplayer.utils;

public interface CdeStateListener {
    void onDownloadDurationChange(int downloaded);
}
