package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralreren.albatross.entity.community.Topic;
import com.ralreren.albatross.utils.ActivityNavigator;

import java.util.List;

/**
 * A "#topic#" in a post, drawn in the given colour: a tap opens the topic of the post's list whose
 * name it is. A text naming no topic of the list does nothing.
 */
public class TopicClickableSpan extends ClickableSpan {

    private final Context context;
    private final int colorResId;
    private final String text;
    private final List<Topic> topics;

    public TopicClickableSpan(Context context, int colorResId, String text, List<Topic> topics) {
        this.context = context;
        this.colorResId = colorResId;
        this.text = text;
        this.topics = topics;
    }

    @Override
    public void onClick(View widget) {
        if (topics == null) {
            return;
        }
        for (Topic topic : topics) {
            if (topic != null && (text.equals(topic.getName()) || text.equals("#" + topic.getName() + "#"))) {
                ActivityNavigator.goToTopic(context, topic.getId(), text);
                return;
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, colorResId));
        ds.setUnderlineText(false);
    }
}
