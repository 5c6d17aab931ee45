/*
 * A CommonEntity page whose items are NewsCardItem, adding nothing of its own.
 */
package com.ralreren.albatross.entity.match;

import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.news.NewsCardItem;

public class ContentMoreNewsEntity extends CommonEntity<NewsCardItem> {
}
