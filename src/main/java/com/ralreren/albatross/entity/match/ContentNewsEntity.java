package com.ralreren.albatross.entity.match;

import com.ralreren.albatross.entity.news.NewsCardItem;

/**
 * A news card of the match feed; same JSON as NewsCardItem.
 */
public class ContentNewsEntity extends NewsCardItem {
}
