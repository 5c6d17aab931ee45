// Stand-in for the letv tracker2 (Agnes) SDK's Operation enum: how a seek was made.
package com.letv.tracker2.enums;

public enum Operation {
    Click
}
