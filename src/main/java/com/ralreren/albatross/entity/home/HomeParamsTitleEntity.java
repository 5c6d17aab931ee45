/*
 * A pair of a type and a name. It can be built empty and filled with the setters, or filled at
 * once through the two-argument constructor.
 */
package com.ralreren.albatross.entity.home;

public class HomeParamsTitleEntity {
    private String type;
    private String name;

    /**
     * This constructor leaves both fields null until the setters are called.
     */
    public HomeParamsTitleEntity() {
    }

    /**
     * This constructor stores both arguments as given, and null is accepted for either one.
     */
    public HomeParamsTitleEntity(String type, String name) {
        this.type = type;
        this.name = name;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
