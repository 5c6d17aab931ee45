/*
 * Contract for choosing the one quality to play from the set of qualities a stream offers.
 */
package com.ralreren.airjordanplayer.ui.strategy;

import com.ralreren.airjordanplayer.data.StreamQualityType;

import java.util.Set;

public interface StreamQualitySelectionStrategy {
    StreamQualityType preferredQuality(Set<StreamQualityType> availableStreamQualities);
}
