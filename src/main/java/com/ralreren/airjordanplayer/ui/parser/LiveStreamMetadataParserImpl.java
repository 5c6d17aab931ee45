/*
 * Builds VideoStreamMetadata from a live scheduling response. It copies timestamp, data.status and
 * the optional data.isPay and data.liveStartTime. Only when the status is 10000 does it walk
 * data.infos, turning each quality entry into a VideoStreamItemPrivate filed under the
 * StreamQualityType that QualityMapConstants gives its key.
 */
package com.ralreren.airjordanplayer.ui.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreren.airjordanplayer.data.StreamInfoItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.ui.VideoStreamMetadata;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveStreamMetadataParserImpl implements VideoStreamMetadataParser {
    private static final Logger logger = LoggerFactory.getLogger(LiveStreamMetadataParserImpl.class);

    @Override
    public VideoStreamMetadata parse(JsonObject sourceVideoStreamMetadata) {
        logger.info("Will parse LIVE scheduling metadata from facade server: JSON -> " + sourceVideoStreamMetadata.toString());

        VideoStreamMetadata res = new VideoStreamMetadata();

        // timestamp and data must be present: Gson's get returns null for a missing member, and
        // the chained call then throws.
        String timestamp = sourceVideoStreamMetadata.get("timestamp").getAsString();
        res.setTimestamp(timestamp);

        JsonObject jobj = sourceVideoStreamMetadata.get("data").getAsJsonObject();
        String status = jobj.get("status").getAsString();
        res.setStatus(status);
        if (jobj.has("isPay")) {
            // isPay is true only for the text 1 after trimming, so 0, 2 or an empty string give
            // false. An absent member leaves the setter uncalled.
            res.setIsPay("1" .equals(jobj.get("isPay").getAsString().trim()));
        }
        if(jobj.has("liveStartTime")){
            res.setLiveStartTime(jobj.get("liveStartTime").getAsString());
        }

        // Any other status returns the metadata with no stream items, and infos is never read.
        if (res.getStatus().equalsIgnoreCase("10000")) {
            jobj = jobj.get("infos").getAsJsonObject();

            VideoStreamItemPrivate videoStreamItem;

            Set<Map.Entry<String, JsonElement>> schedulingUris = jobj.entrySet();
            for (Map.Entry<String, JsonElement> schedulingUri : schedulingUris) {
                videoStreamItem = new VideoStreamItemPrivate();
                videoStreamItem.setQualityName(schedulingUri.getKey());

                jobj = schedulingUri.getValue().getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> streamItemIter = jobj.entrySet().iterator();
                while(streamItemIter.hasNext()){
                    streamItemIter.next();
                    StreamInfoItem streamItem = new Gson().fromJson(schedulingUri.getValue(), StreamInfoItem.class);
                    videoStreamItem.getSchedulingUriCollection().add(streamItem);
                }

                // A key missing from QUALITY_MAP gives a null key. Keys that map to the same type,
                // such as flv_350 and mp4_350 for FLUENT, land under the same key.
                res.getAvailableQualifiedStreamItems().put(QualityMapConstants.QUALITY_MAP.get(videoStreamItem.getQualityName()), videoStreamItem);
            }
        }

        return res;
    }
}
