/*
 * One page of a paged API list: its items, whether a next page exists, a total, and an item count
 * that falls back to the number of items when the answer gives none.
 */
package com.ralreren.albatross.entity;

import java.util.List;

public class CommonEntity<T> {
    private List<T> content;
    private boolean hasNext;
    private int total;
    /**
     * Boxed so that a missing count stays null and getContentSize can tell it apart from zero.
     */
    private Integer contentSize;

    public List<T> getContent() {
        return content;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public int getTotal() {
        return total;
    }

    public Integer getContentSize() {
        return contentSize != null ? contentSize : (content == null ? 0 : content.size()); // pages carry no count: the items on it
    }
}
