/*
 * Holds one home-page section read by Gson: a type tag, a title and a list of items whose element
 * type T is fixed by the caller. Parsing needs the full generic Type, such as a TypeToken, or the
 * items arrive as maps instead of T.
 */
package com.ralreren.albatross.entity.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 通用首页实体。
 */
public class HomeRootEntity<T> {

    @SerializedName("type")
    @Expose
    private String Type;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("content")
    @Expose
    private List<T> content = new ArrayList<T>();


    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
