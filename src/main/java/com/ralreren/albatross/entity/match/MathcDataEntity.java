package com.ralreren.albatross.entity.match;

import java.util.List;

public class MathcDataEntity<T> {
    private String feedType;
    private List<T> content;

    public String getFeedType() {
        return feedType;
    }

    public List<T> getContent() {
        return content;
    }
}
