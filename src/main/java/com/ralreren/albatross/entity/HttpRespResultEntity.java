package com.ralreren.albatross.entity;

import java.util.List;

/**
 * The envelope of every API answer: code 1 is success; messages explain a failure.
 */
public class HttpRespResultEntity {
    private Integer code;
    private List<String> messages;

    public Integer getCode() {
        return code;
    }

    public List<String> getMessages() {
        return messages;
    }
}
