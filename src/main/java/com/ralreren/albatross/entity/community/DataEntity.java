package com.ralreren.albatross.entity.community;

import java.util.List;

public class DataEntity {
    private List<CommunityEntity> content;
    private boolean hasNext;

    public List<CommunityEntity> getContent() {
        return content;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
