/*
 * Converts player state into tracker enums: the stream type becomes a PlayType, and the network
 * string from NetworkUtil becomes a NetworkModel.
 */
package com.ralreren.airjordanplayer.statistic;

import android.content.Context;

import com.letv.tracker2.enums.NetworkModel;
import com.letv.tracker2.enums.PlayType;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.utils.NetworkUtil;

/** Maps player facts to the tracker's enums. */
public class ReporterUtil {

    /** VOD is OnDemand; LIVE and STATION streams are Live. */
    public static PlayType getPlayType(VideoStreamItemPrivate item) {
        return item.getType() == VideoStreamItem.VideoStreamItemType.VOD ? PlayType.OnDemand : PlayType.Live;
    }

    public static NetworkModel getNetType(Context context) {
        String type = NetworkUtil.getNetType(context);
        if ("wifi".equals(type)) {
            return NetworkModel.Wifi;
        }
        // Only exact lowercase matches count: "wifi" is Wifi, "mobile" is Mobile, and anything
        // else, null included, is Other.
        return "mobile".equals(type) ? NetworkModel.Mobile : NetworkModel.Other;
    }
}
