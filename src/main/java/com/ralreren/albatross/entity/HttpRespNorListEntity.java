/*
 * An API answer whose data is a list of T, along with the inherited code and messages.
 */
package com.ralreren.albatross.entity;

import java.util.List;

public class HttpRespNorListEntity<T> extends HttpRespResultEntity {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
