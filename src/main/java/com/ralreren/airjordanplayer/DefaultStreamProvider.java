/*
 * Hands back the CDE helper's linkshell URL for the item's preferred scheduling URI as the stream
 * URL. It does this synchronously on the caller's thread with error code 0 and fetches no play
 * URL; cancel does nothing.
 */
package com.ralreren.airjordanplayer;

import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.letv.pp.func.CdeHelper;

public class DefaultStreamProvider implements VideoStreamProvider {

    private CdeHelper mCdeHelper = VideoPlayerInfrastructureContext.getGlobalCdeHelper();
    
    @Override
    public void execute(final VideoStreamItem streamItemExternal, final VideoStreamProviderCallback callback) {
        final String linkshellUri = mCdeHelper.getLinkshellUrl(streamItemExternal.getPreferredSchedulingUri());
        if(callback != null) {
            callback.onCompletion(linkshellUri, 0);
        }
    }

    @Override
    public void cancel() {
        
    }
}
