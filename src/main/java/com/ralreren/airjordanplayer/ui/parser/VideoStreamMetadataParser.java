/*
 * Contract for turning one server JSON response into VideoStreamMetadata, implemented once per
 * stream kind.
 */
package com.ralreren.airjordanplayer.ui.parser;

import com.google.gson.JsonObject;
import com.ralreren.airjordanplayer.ui.VideoStreamMetadata;

public interface VideoStreamMetadataParser {
    VideoStreamMetadata parse(JsonObject jsonObject);
}
