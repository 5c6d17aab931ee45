// Stand-in for the Getui push SDK's GActivity (only its TAG is used, as a log tag).
package com.igexin.sdk;

public class GActivity {
    public static final String TAG = "GActivity";
}
