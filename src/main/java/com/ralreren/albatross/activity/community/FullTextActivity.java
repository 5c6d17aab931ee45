/*
 * Shows a text passed in the intent in full under a "全文" title, with the intent's topics turned
 * into colored links by StringUtil.linkifyTopics.
 */
package com.ralreren.albatross.activity.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.utils.StringUtil;

import java.util.List;

public class FullTextActivity extends BaseActivity {

    private String text;
    private TextView contentText;
    private List<Topic> topics;

    @Override public void handleArguments(Bundle savedInstanceState) {
        text = getIntent().getStringExtra("text");
        topics = (List<Topic>) getIntent().getSerializableExtra("topics");
    }

    @Override public int getLayoutId() {
        return R.layout.activity_full_text;
    }

    @Override public void initViews() {
        setMiddleText("全文");
        setRightVisible(false);
        contentText = (TextView) findViewById(R.id.tv_content);
    }

    @Override public void initData2(LayoutInflater mInflater) {
        if (!TextUtils.isEmpty(text)) {
            // Each carriage return becomes a newline, so "a\r\nb" turns into "a\n\nb", which shows
            // as a blank line between a and b.
            if (text.contains("\r")) {
                text = text.replace("\r", "\n");
            }
            contentText.setText(StringUtil.linkifyTopics(this, R.color.community_item_topic, text, topics, contentText));
        }
    }

    @Override public void initListeners() {

    }
}
