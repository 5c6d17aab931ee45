/*
 * A short summary of a moment: its id, a brief author and plain thumbnail URI strings. All three
 * have getters only, so they are filled reflectively and are otherwise null.
 */
package com.ralreren.albatross.entity.home;

import com.ralreren.albatross.entity.user.BriefUserBean;
import java.util.List;

public class HomeMomentEntity {
    private String id;
    private BriefUserBean author;
    private List<String> thumbnailUris;

    public String getId() {
        return id;
    }

    public BriefUserBean getAuthor() {
        return author;
    }

    public List<String> getThumbnailUris() {
        return thumbnailUris;
    }
}
