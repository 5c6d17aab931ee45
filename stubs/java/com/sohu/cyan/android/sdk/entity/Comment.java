// Stand-in for the Sohu Changyan comment SDK's Comment: one comment with its author and nested replies.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {
    public long comment_id;
    public long reply_id;
    public String content;
    public long create_time;
    public int support_count;
    public Passport passport = new Passport();
    public List<Comment> comments = new ArrayList<Comment>();
}
