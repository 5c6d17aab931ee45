package com.ralreren.albatross.custom.tags;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one row: names and ids by position, and the ids that cannot be chosen.
 */
public class TagData {

    private List<String> names = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    private List<String> failedIds = new ArrayList<>();

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getFailedIds() {
        return failedIds;
    }

    public void setFailedIds(List<String> failedIds) {
        this.failedIds = failedIds;
    }
}
