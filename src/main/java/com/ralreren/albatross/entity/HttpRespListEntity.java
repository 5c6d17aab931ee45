/*
 * Gson model for a list response: the payload's "data" array is parsed into MathcDataEntity
 * wrappers around T, alongside whatever HttpRespResultEntity maps.
 */
package com.ralreren.albatross.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralreren.albatross.entity.match.MathcDataEntity;

import java.util.ArrayList;
import java.util.List;

public class HttpRespListEntity<T> extends HttpRespResultEntity {
    /**
     * Initialized empty, so getData stays non-null when the JSON has no "data" key.
     */
    @Expose
    @SerializedName("data")
    private List<MathcDataEntity<T>> data = new ArrayList<>();

    public List<MathcDataEntity<T>> getData() {
        return data;
    }

    public void setData(List<MathcDataEntity<T>> data) {
        this.data = data;
    }
}
