// Stand-in for the letv tracker2 (Agnes) SDK's AppType enum: the stand-in knows no predefined app,
// so every app id is used as a custom app name.
package com.letv.tracker2.enums;

public enum AppType {
    ;

    public static boolean isExsited(String name) {
        for (AppType t : values()) {
            if (t.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
