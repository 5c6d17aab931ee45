/*
 * Holds one label and a paid flag; ClarityAdapter shows the label as row text and shows the row's
 * image only when the flag is true.
 */
package com.ralreren.airjordanplayer.ui.data;

/**
 * 
 * 码流的信息类
 *
 */
public class ClarityItem {
    private String clarityType;
    private boolean isPayItem;
    
    public ClarityItem(String clarityType, boolean isPayItem) {
        this.clarityType = clarityType;
        this.isPayItem = isPayItem;
    }

    public boolean isPayItem() {
        return isPayItem;
    }

    public void setIsPayItem(boolean isPayItem) {
        this.isPayItem = isPayItem;
    }

    public String getClarityType() {
        return clarityType;
    }

    public void setClarityType(String clarityType) {
        this.clarityType = clarityType;
    }
}
