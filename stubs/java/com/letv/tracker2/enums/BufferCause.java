// Stand-in for the letv tracker2 (Agnes) SDK's BufferCause enum: why buffering began.
package com.letv.tracker2.enums;

public enum BufferCause {
    BlockNormalPlay
}
