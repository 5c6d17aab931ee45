package com.ralreren.albatross.entity.teaching;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A teaching tag; the user's chosen tags are kept in xUtils table "teaching_tags", keyed by name.
 */
@Table(name = "teaching_tags")
public class TeachingTagsEntity implements Serializable {
    @Column(name = "name", isId = true)
    private String name;
    @Column(name = "id")
    private String id;
    @Column(name = "tag_id")
    private String tag_id;
    @Column(name = "cloud_image_url")
    private String cloud_image_url;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getCloud_image_url() {
        return cloud_image_url;
    }
}
