/*
 * Builds VideoStreamMetadata from a VOD response. It copies timestamp and data.status, then turns
 * each member of data.infos into a VideoStreamItemPrivate of type VOD. That item's single
 * StreamInfoItem is filled by matching the member's field names, and the item is filed under the
 * StreamQualityType that QualityMapConstants gives the quality key.
 */
package com.ralreren.airjordanplayer.ui.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreren.airjordanplayer.data.StreamInfoItem;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.ui.VideoStreamMetadata;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses VOD metadata. data.infos maps each quality key to a flat object of code, isPay, the
 * preview's isPre, prestart and preend (seconds into the video), and URL fields, and each quality
 * gets exactly one StreamInfoItem marked as VOD.
 */
public class VODStreamMetadataParserImpl implements VideoStreamMetadataParser {
    private final static Logger logger = LoggerFactory.getLogger(VODStreamMetadataParserImpl.class);

    @Override
    public VideoStreamMetadata parse(JsonObject sourceVideoStreamMetadata) {
        logger.info("Will parse VOD scheduling metadata from facade server: JSON -> " + sourceVideoStreamMetadata.toString());
        JsonObject jobj = sourceVideoStreamMetadata.get("data").getAsJsonObject();
        // data and data.infos must both be objects. Calling getAsJsonObject on data just returns
        // it again, so this line reads data.infos.
        JsonObject streamItems = jobj.getAsJsonObject().get("infos").getAsJsonObject();
        VideoStreamMetadata res = new VideoStreamMetadata();

        String timestamp = sourceVideoStreamMetadata.get("timestamp").getAsString();
        res.setTimestamp(timestamp);

        // The status is stored but, unlike in the live parser, does not gate parsing: infos is
        // walked for every status.
        res.setStatus(jobj.get("status").getAsString());

        Set<Map.Entry<String, JsonElement>> schedulingUris = streamItems.entrySet();
        VideoStreamItem videoStreamItem;
        for (Map.Entry<String, JsonElement> schedulingUri : schedulingUris) {
            videoStreamItem = new VideoStreamItemPrivate();
            videoStreamItem.setQualityName(schedulingUri.getKey());
            videoStreamItem.setType(VideoStreamItem.VideoStreamItemType.VOD);

            JsonElement entry = schedulingUri.getValue();
            Set<Map.Entry<String, JsonElement>> streamItemMaps = entry.getAsJsonObject().entrySet();

            // Fields absent from the entry leave the StreamInfoItem at whatever values it starts
            // with.
            StreamInfoItem item = new StreamInfoItem();
            for (Map.Entry<String, JsonElement> streamItemMap : streamItemMaps) {
                String key = streamItemMap.getKey();
                // The named fields match case-insensitively and are tested first, so only other
                // keys reach the Url test, which is case-sensitive: mainUrl or backUrl match, url
                // does not. If several keys contain Url, the one iterated last sets the value.
                // Keys that match nothing are ignored.
                if (key.equalsIgnoreCase("code")) {
                    item.setCode(streamItemMap.getValue().getAsInt());
                } else if (key.equalsIgnoreCase("isPay")) {
                    item.setIsPay(streamItemMap.getValue().getAsInt());
                } else if (key.equalsIgnoreCase("isPre")) {
                    item.setIsPre(streamItemMap.getValue().getAsInt());
                } else if (key.equalsIgnoreCase("prestart")) {
                    item.setPrestart(streamItemMap.getValue().getAsLong());
                } else if (key.equalsIgnoreCase("preend")) {
                    item.setPreend(streamItemMap.getValue().getAsLong());
                } else if (key.contains("Url")) {
                    item.setUrl(streamItemMap.getValue().getAsString());
                }
            }
            videoStreamItem.getSchedulingUriCollection().add(item);

            // An unknown quality key gives a null key, and keys that share a tier land under the
            // same key.
            res.getAvailableQualifiedStreamItems().put(QualityMapConstants.QUALITY_MAP.get(videoStreamItem.getQualityName()), videoStreamItem);
        }

        return res;
    }
}
