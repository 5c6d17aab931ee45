/*
 * Renders the comments under one moment as rows of styled text in a RecyclerView. bindComment
 * builds each row from the author's nickname as a clickable UserLinkSpan. A REPLY row then adds a
 * highlighted fixed label and the target user's nickname, and every row ends with " : " and the
 * message. createCommentViewHolder copies the current click and long-click callbacks into each new
 * holder, so the two setters must run before rows are created. Taps report back with the moment id
 * or moment position given to the constructor, plus data from the tapped comment.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.callback.RecordCallback;
import com.ralreren.albatross.callback.RecordIntCallback;
import com.ralreren.albatross.custom.community.UserLinkSpan;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.utils.StringUtil;

import java.util.List;

/**********************************************************************************
 * 评论区域适配器，需要处理长按和点击事件
 ******************************************************************************/

class CommentAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CommentEntity> comments;

    private RecordCallback clickListener;
    private RecordIntCallback longClickListener;

    /**
     * Both spans are scratch values for the row being bound; each bindComment call resets them
     * before building, so a row never keeps another row's span.
     */
    private SpannableString commentSpan = null;
    private SpannableString replySpan = null;

    /**
     * Position of the owning moment in the outer list; it is passed unchanged to the long-click
     * callback.
     */
    private int momentPosition;

    private String momentId;
    private String currentUserId;

    CommentAdapter(Context context, List<CommentEntity> comments, int momentPosition, String momentId,
                   String currentUserId) {
        this.context = context;
        this.comments = comments;
        this.momentPosition = momentPosition;
        this.momentId = momentId;
        this.currentUserId = currentUserId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((CommentViewHolder) holder);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        // The holder gets whatever listeners are set at this moment; changing them later does not
        // reach holders that already exist.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_comment_list_item, parent, false);
        return new CommentViewHolder(view, clickListener, longClickListener);
    }

    public void bindComment(CommentViewHolder holder, int position) {
        // A null entry skips all binding, so the row keeps whatever text its view already had.
        CommentEntity comment = comments.get(position);
        if (comment != null) {
            String commentName = comment.getSource_user().getNickname();
            // Names longer than nine characters are cut to their first nine plus "...", so a
            // 12-character name shows as 12 characters: 9 letters and three dots. The link span
            // then covers the shortened text.
            if (StringUtil.isNotEmpty(commentName) && commentName.length() > 9) {
                commentName = commentName.substring(0, 9) + "...";
            }
            // Cleared first so a comment with an empty nickname shows no link instead of the one
            // built for the previous row.
            commentSpan = null;
            if (StringUtil.isNotEmpty(commentName)) {
                commentSpan = new SpannableString(commentName);
                UserLinkSpan span = new UserLinkSpan(context,
                        comment.getSource_user().getUserId(), commentName, comment.getSource_user().getAvatarUri());
                // The span covers only the name, from 0 to its length, so the " : " and message
                // appended after it are not part of the link.
                commentSpan.setSpan(span, 0, commentName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Only "COMMENTS" and "REPLY" set text; any other type leaves the TextView as it was.
            switch (comment.getType()) {
                case "COMMENTS":// 直接评论
                    // With no nickname the row starts with an empty string, so it reads " :
                    // message".
                    holder.commentView.setText(commentSpan != null ? commentSpan : "");
                    holder.commentView.append(" : ");
                    holder.commentView.append(comment.getMessage());
                    break;
                case "REPLY":// 回复
                    String replyName = comment.getTarget_user().getNickname();
                    if (StringUtil.isNotEmpty(replyName) && replyName.length() > 9) {
                        replyName = replyName.substring(0, 9) + "...";
                    }
                    replySpan = null;
                    if (StringUtil.isNotEmpty(replyName)) {
                        replySpan = new SpannableString(replyName);
                        UserLinkSpan span = new UserLinkSpan(context,
                                comment.getTarget_user().getUserId(), replyName, comment.getTarget_user().getAvatarUri());
                        replySpan.setSpan(span, 0, replyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    holder.commentView.setText(commentSpan != null ? commentSpan : "");
                    // Highlights characters 0 to 2 of the fixed label in black_content, placed
                    // between the author's name and the target's name.
                    holder.commentView.append(StringUtil.highlightColor("\u56de\u590d", 0,
                            2, R.color.black_content));
                    holder.commentView.append(replySpan != null ? replySpan : "");
                    holder.commentView.append(" : ");
                    holder.commentView.append(comment.getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    public void recycleViewHolder(CommentViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return comments != null ? comments.size() : 0;
    }

    void setClickListener(RecordCallback clickListener) {
        this.clickListener = clickListener;
    }

    void setLongClickListener(RecordIntCallback longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * The TextView, not the whole item view, receives clicks, long clicks and the context-menu
     * request.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnCreateContextMenuListener, View.OnLongClickListener {
        private TextView commentView;

        private RecordCallback clickListener;
        private RecordIntCallback longClickListener;

        CommentViewHolder(View itemView, RecordCallback clickListener, RecordIntCallback
                longClickListener) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            // LinkMovementMethod makes the UserLinkSpans in the text respond to touches.
            commentView.setMovementMethod(LinkMovementMethod.getInstance());
            commentView.setOnClickListener(this);
            commentView.setOnLongClickListener(this);
            commentView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Looks up the comment by getAdapterPosition at tap time, then passes that
                // position, the moment id, the comment id and the author's nickname.
                clickListener.onRecord(getAdapterPosition(), momentId, comments.get(getAdapterPosition()).getId(),
                        comments.get(getAdapterPosition()).getSource_user().getNickname());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                // Passes the outer moment position, this row's position, the comment text and the
                // comment id.
                longClickListener.onRecord(momentPosition, getAdapterPosition(), comments.get(getAdapterPosition()).getMessage(),
                        comments.get(getAdapterPosition()).getId());
            }
            // Returning false leaves the long click unconsumed, so the view goes on to request a
            // context menu through onCreateContextMenu.
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Adds a single item with id 1 and no group or order.
            menu.add(Menu.NONE, 1, Menu.NONE, "\u590d\u5236");
        }
    }
}
