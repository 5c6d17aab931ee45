/*
 * An id and title pair: the two-argument constructor fills both, while the empty constructor
 * leaves id at 0 and title null.
 */
package com.ralreren.albatross.entity.teaching;

public class InnerHeader {
    private int id;
    private String title;

    public InnerHeader() {
    }

    public InnerHeader(int id, String title) {
        this.id = id;
        this.title = title;
    }
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
