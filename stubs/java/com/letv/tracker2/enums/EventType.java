// Stand-in for the letv tracker2 (Agnes) SDK's EventType enum: an app event type.
package com.letv.tracker2.enums;

public enum EventType {
    acStart, acEnd
}
