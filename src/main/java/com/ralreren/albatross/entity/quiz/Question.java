/*
 * A quiz question: id, stem, a key option id and its options. The stem and itemType can be set,
 * and itemType lets a multi-type adapter choose a layout.
 */
package com.ralreren.albatross.entity.quiz;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class Question implements MultiItemEntity {
    private String id;
    private String stem;
    /**
     * The key option id is kept as a plain string, and nothing here links it to an entry in
     * options.
     */
    private String keyOptionId;
    private List<Option> options;
    /**
     * itemType stays 0 until the caller sets it.
     */
    private int itemType;

    public String getId() {
        return id;
    }

    public String getStem() {
        return stem;
    }

    public String getKeyOptionId() {
        return keyOptionId;
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }
}
