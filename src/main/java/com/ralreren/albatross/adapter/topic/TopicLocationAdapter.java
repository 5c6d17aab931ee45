/*
 * Lists topics by name with a "#" prefix, coloring the first place where the keyword given at
 * construction appears. Each bind hides the location-detail view, then sets either the span-styled
 * text or the plain prefixed name.
 */
package com.ralreren.albatross.adapter.topic;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.topic.TopicBeanEntity;
import com.ralreren.albatross.utils.StringUtil;

import java.util.List;

/**
 * 话题列表适配器，高亮匹配的关键字
 */

public class TopicLocationAdapter extends BaseQuickAdapter<TopicBeanEntity, BaseViewHolder> {


    private String keyword;

    public TopicLocationAdapter(List<TopicBeanEntity> data, String keyword) {
        super(R.layout.publish_location_list_item, data);
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBeanEntity item) {
        convertTopic(helper, item);
    }

    protected void convertTopic(BaseViewHolder helper, TopicBeanEntity item) {
        //话题title

        helper.setVisible(R.id.tv_location_detail, false);

        // The "#" is part of the searched string, so a keyword such as "#foo" can match from the
        // first character.
        String topicName = "#" + item.getName();
        if (StringUtil.isNotEmpty(topicName)
                && StringUtil.isNotEmpty(keyword)
                && topicName.contains(keyword)) {
            helper.setText(R.id.tv_location, highlightKeyword(topicName, keyword));

        } else {
            helper.setText(R.id.tv_location, topicName);
        }


    }

    private SpannableString highlightKeyword(String topicName, String keyword) {
        SpannableString span;
        span = new SpannableString(topicName);
        // e.g. name "football" and keyword "ball" give topicName "#football", index 5 and a span
        // from 5 to 9.
        int highlightIndex = topicName.indexOf(keyword);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge
        // of the match.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#f6bb54")), highlightIndex, highlightIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
