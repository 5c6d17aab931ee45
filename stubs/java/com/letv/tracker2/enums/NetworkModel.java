// Stand-in for the letv tracker2 (Agnes) SDK's NetworkModel enum: the network in use.
package com.letv.tracker2.enums;

public enum NetworkModel {
    Wifi, Mobile, Other
}
