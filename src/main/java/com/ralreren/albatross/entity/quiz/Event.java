/*
 * A quiz event with id, name, start and end time strings, and its list of question prototypes. As
 * a MultiItemEntity it exposes itemType, which the caller sets so a multi-type adapter can choose
 * a layout. Only name and itemType can be changed.
 */
package com.ralreren.albatross.entity.quiz;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class Event implements MultiItemEntity {
    private String id;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * The list is read-only here and is null when missing, so callers check it before walking each
     * Question.
     */
    private List<Question> questionPrototypes;
    /**
     * itemType is not part of the fetched data and stays 0 until setItemType is called.
     */
    private int itemType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<Question> getQuestionPrototypes() {
        return questionPrototypes;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
