/*
 * Carries four strings for a video entry: match type, name, id and type. Every instance gets all
 * four from the constructor, and setters may replace any of them later. Because no
 * serialVersionUID is declared, Java serialization computes one from the class shape, so changing
 * the fields stops earlier serialized copies from reading back.
 */
package com.ralreren.albatross.entity;

import java.io.Serializable;

public class TransportVedioInfoItem implements Serializable{
    private String matchType;
    private String name;
    private String vedioID;
    private String vedioType;

    /**
     * This is the only constructor, so each instance starts with all four values given here,
     * stored exactly as passed, including nulls.
     */
    public TransportVedioInfoItem(String matchType, String name, String vedioID, String vedioType){
        this.matchType = matchType;
        this.name = name;
        this.vedioID = vedioID;
        this.vedioType = vedioType;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getVedioType() {
        return vedioType;
    }

    public void setVedioType(String vedioType) {
        this.vedioType = vedioType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVedioID() {
        return vedioID;
    }

    public void setVedioID(String vedioID) {
        this.vedioID = vedioID;
    }

    @Override
    public String toString() {
        // vedioID is printed without quotes while the other three fields are quoted, so a null id
        // appears as a bare null.
        return "TransportVedioInfoItem{" +
                "matchType='" + matchType + '\'' +
                ", vedioID=" + vedioID +
                ", name='" + name + '\'' +
                ", vedioType='" + vedioType + '\'' +
                '}';
    }
}
