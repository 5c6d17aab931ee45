/*
 * Builds VideoStreamMetadata from a station response whose data.rows array lists one stream per
 * quality, each row giving a rateType and a streamUrl. Each row becomes a VideoStreamItemPrivate
 * holding a single StreamInfoItem, filed under the QualityMapConstants type for its rateType.
 */
package com.ralreren.airjordanplayer.ui.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreren.airjordanplayer.data.StreamInfoItem;
import com.ralreren.airjordanplayer.data.VideoStreamItem;
import com.ralreren.airjordanplayer.data.VideoStreamItemPrivate;
import com.ralreren.airjordanplayer.ui.VideoStreamMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationStreamMetadataParserImpl implements VideoStreamMetadataParser {
    Logger logger = LoggerFactory.getLogger(StationStreamMetadataParserImpl.class);

    @Override
    public VideoStreamMetadata parse(JsonObject sourceVideoStreamMetadata) {
        logger.info("Will parse STATION scheduling metadata from facade server: JSON -> " + sourceVideoStreamMetadata.toString());
        // Unlike the live and VOD parsers, no status is read or set here, so rows are parsed
        // whatever the server reports.
        VideoStreamMetadata videoStream = new VideoStreamMetadata();
        String timestamp = sourceVideoStreamMetadata.get("timestamp").getAsString();
        videoStream.setTimestamp(timestamp);
        JsonObject jobj = sourceVideoStreamMetadata.get("data").getAsJsonObject();
        JsonArray rows = jobj.get("rows").getAsJsonArray();
        VideoStreamItem videoStreamItem ;
        for (JsonElement jsonElement : rows) {
            videoStreamItem = new VideoStreamItemPrivate();
            JsonObject row = jsonElement.getAsJsonObject();
            String rateType = row.get("rateType").getAsString();
            videoStreamItem.setQualityName(rateType);
            StreamInfoItem item = new StreamInfoItem();
            item.setUrl(row.get("streamUrl").getAsString());
            // Rows carry no code, so every item gets the constant 1.
            item.setCode(1);
            videoStreamItem.getSchedulingUriCollection().add(item);
            // An unknown rateType gives a null key, and two rows with the same rateType land under
            // the same key.
            videoStream.getAvailableQualifiedStreamItems().put(QualityMapConstants.QUALITY_MAP.get(videoStreamItem.getQualityName()), videoStreamItem);
        }
        return videoStream;
    }
}
