/*
 * A named group of teaching tags; getTags hands back the held list itself, which is null when none
 * was filled in.
 */
package com.ralreren.albatross.entity.teaching;

import java.util.List;

public class TeachingTagsGroupEntity {
    private String name;
    private List<TeachingTagsEntity> tags;

    public String getName() {
        return name;
    }

    public List<TeachingTagsEntity> getTags() {
        return tags;
    }
}
