package com.ralreren.albatross.entity.search;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "search_history")
public class SearchHistoryItem {
    @Column(name = "name", isId = true)
    private String name;
    /** xUtils cannot create a table whose only column is its id. */
    @Column(name = "searched_time")
    private long searchedTime = System.currentTimeMillis();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
