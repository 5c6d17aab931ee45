/*
 * A parameter name and value with an Integer id, which, unlike an int, stays null when no value is
 * filled in.
 */
package com.ralreren.albatross.entity.teaching;

public class ParamsTitleEntity {
    private Integer id;
    private String paramName;
    private String paramValue;

    public Integer getId() {
        return id;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }
}
