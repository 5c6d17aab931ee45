// Stand-in for the Sohu Changyan comment SDK's TopicLoadResp: the topic of a source id.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {
    public long topic_id;
}
