/*
 * An API answer whose data is a single T, along with the inherited code and messages.
 */
package com.ralreren.albatross.entity;

public class HttpRespObjectEntity<T> extends HttpRespResultEntity {
    private T data;

    public T getData() {
        return data;
    }
}
