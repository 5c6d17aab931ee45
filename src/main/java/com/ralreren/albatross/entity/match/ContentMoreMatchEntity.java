package com.ralreren.albatross.entity.match;

import java.util.List;

public class ContentMoreMatchEntity {
    private List<MatchDetailEntity> content;

    public List<MatchDetailEntity> getContent() {
        return content;
    }
}
