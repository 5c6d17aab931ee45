/*
 * Binds each MessageEntity into a community message row. BaseQuickAdapter calls convert for every
 * row, and convert hands the work to bindMessage. Each row shows the sender's avatar, nickname and
 * formatted time. On the right it shows the moment's image, or the moment's text when the image is
 * absent. A "LIKE" message shows a heart instead of message text.
 */
package com.ralreren.albatross.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.community.MessageEntity;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.List;

/**
 * One row per MessageEntity.
 */
public class MessageAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {
    /**
     * Kept for ImageLoader2, which needs a context for every load.
     */
    private Context context;

    @Override
    protected void convert(BaseViewHolder holder, MessageEntity item) {
        bindMessage(holder, item);
    }

    public MessageAdapter(Context context, List<MessageEntity> data) {
        super(R.layout.community_message_list_item, data);
        this.context = context;
    }

    protected void bindMessage(final BaseViewHolder holder, final MessageEntity msg) {
        // The avatar loads as a 60-square image into the head view. getUser is dereferenced, so
        // every message must carry a user.
        ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                .setUrl(msg.getUser().getAvatarUri())
                .setSquareSize(60)
                .setDraweeView((SimpleDraweeView)holder.getView(R.id.head))
                .build());
        // A null image and an empty one both take the text path. Each branch sets both
        // visibilities, because a recycled row may still show the other view.
        if (msg.getMomentImage() != null) {
            if (!TextUtils.isEmpty(msg.getMomentImage())) {
                ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                        .setUrl(msg.getMomentImage())
                        .setSquareSize(60)
                        .setDraweeView((SimpleDraweeView)holder.getView(R.id.image))
                        .build());
                holder.setVisible(R.id.image, true);
                holder.setVisible(R.id.content_mine, false);
            } else {
                holder.setText(R.id.content_mine, msg.getMomentContent());
                holder.setVisible(R.id.content_mine, true);
                holder.setVisible(R.id.image, false);
            }
        } else {
            holder.setText(R.id.content_mine, msg.getMomentContent());
            holder.setVisible(R.id.content_mine, true);
            holder.setVisible(R.id.image, false);
        }
        holder.setText(R.id.name, msg.getUser().getNickname());

        holder.setText(R.id.date, DateUtils2.formatDate(msg.getCommentsTime()));
        //可能还有点赞消息类型
        if ("LIKE".equals(msg.getMessageType())) {
            holder.setVisible(R.id.iv_heart, true);
            holder.setVisible(R.id.content, false);
        } else {
            holder.setText(R.id.content, msg.getMessageContent());
            holder.setVisible(R.id.iv_heart, false);
            holder.setVisible(R.id.content, true);
        }
    }
}
