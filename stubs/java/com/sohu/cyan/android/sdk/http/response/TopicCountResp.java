// Stand-in for the Sohu Changyan comment SDK's TopicCountResp: the number of comments of a topic.
package com.sohu.cyan.android.sdk.http.response;

public class TopicCountResp {
    public int count;
}
