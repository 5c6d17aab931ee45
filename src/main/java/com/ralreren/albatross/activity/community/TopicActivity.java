/*
 * Shows one topic's posts by hosting a RecentFragment built with the "TOPIC" kind and the topic id
 * from the launching intent, with the topic name as the screen title. A floating button lets a
 * logged-in user publish into this topic, and this screen closes as the publish screen opens.
 */
package com.ralreren.albatross.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.fragment.community.RecentFragment;
import com.ralreren.albatross.utils.login.UserUtils;

public class TopicActivity extends BaseActivity {

    private String topicName;
    private String topicId;
    private ImageView floatButton;

    @Override
    public void handleArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // These two extras are the only source of the title text and of the id handed to the
        // fragment.
        topicId = intent.getStringExtra("topic_id");
        topicName = intent.getStringExtra("topic_name");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_community_topic;
    }

    @Override
    public void initViews() {
        setMiddleText(topicName);
        setRightVisible(false);
        floatButton = (ImageView) findViewById(R.id.iv_floatView);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish screen opens only when isLoginOrPrompt returns true. It is told the
                // topic name and that it came from a topic. This screen then finishes, so going
                // back from publishing skips it.
                if (UserUtils.isLoginOrPrompt(TopicActivity.this, true)) {
                    Intent intent = new Intent(TopicActivity.this, PublishActivity.class);
                    intent.putExtra("topic_name", topicName);
                    intent.putExtra("key_from", "from_topic");
                    TopicActivity.this.startActivity(intent);
                    TopicActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // was saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, RecentFragment.newInstance("TOPIC", topicId)).commitAllowingStateLoss();
    }

    @Override
    public void initListeners() {
    }

    /**
     * floatButton is null until initViews runs, so calls made earlier are ignored; GONE also frees
     * the button's layout space.
     */
    public void setFloatButtonVisible(boolean visible) {
        if (floatButton != null) {
            floatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
