// Stand-in for the letv tracker2 (Agnes) SDK's PlayType enum: the kind of stream played.
package com.letv.tracker2.enums;

public enum PlayType {
    Live, OnDemand
}
