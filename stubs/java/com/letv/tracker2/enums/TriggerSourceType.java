// Stand-in for the letv tracker2 (Agnes) SDK's TriggerSourceType enum: who triggered an event.
package com.letv.tracker2.enums;

public enum TriggerSourceType {
    APP, SYS
}
