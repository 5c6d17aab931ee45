package com.ralreren.albatross.entity.match;

import com.ralreren.albatross.entity.news.NewsCardItem;
import java.util.List;

public class ContentMoreNewsEntity {
    private List<NewsCardItem> content;

    public List<NewsCardItem> getContent() {
        return content;
    }
}
