// Stand-in for com.shared.core.GlobalFlags: a global switch the player turns on.
package com.shared.core;

public class GlobalFlags {
    public static boolean enabled;
}
