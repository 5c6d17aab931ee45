// Stand-in for the letv tracker2 (Agnes) SDK's PlayStart enum: how playback started.
package com.letv.tracker2.enums;

public enum PlayStart {
    Auto
}
