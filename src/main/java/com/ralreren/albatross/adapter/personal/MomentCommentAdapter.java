/*
 * Shows the comments on a moment, each with the author's avatar, nickname, time and text, plus a
 * nested list of replies. bindComment attaches click and context-menu listeners to the row. It
 * then builds a fresh ReplyAdapter for the row's nested RecyclerView, showing at most five replies
 * with a footer that toggles between five and all. Reply, profile and copy actions go to the
 * hosting MomentDetailActivity, which the code casts from mContext, so both adapters must run
 * inside it. ReplyAdapter is an inner class, so its listeners use the outer context and carry the
 * parent comment's index.
 */
package com.ralreren.albatross.adapter.personal;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.personal.MomentDetailActivity;
import com.ralreren.albatross.custom.span.UserNameSpan;
import com.ralreren.albatross.custom.view.SpaceItemDecoration2;
import com.ralreren.albatross.entity.personal.CommentEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;

import java.util.List;

public class MomentCommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {

    /**
     * Arrows for the reply footer. initArrows creates them on the first footer click, and every
     * row then shares them.
     */
    private Drawable collapseArrow;
    private Drawable expandArrow;
    /**
     * One decoration instance is shared by all nested reply lists. bindComment removes it before
     * adding it, so a recycled list never holds it twice.
     */
    private SpaceItemDecoration2 itemDecoration = new SpaceItemDecoration2(0, 5, 0, 5);

    public MomentCommentAdapter() {
        super(R.layout.activity_moment_detail_comment_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentEntity item) {
        bindComment(helper, item);
    }

    protected void bindComment(BaseViewHolder helper, CommentEntity entity) {
        if (entity != null) {
            LogOut.debug("helper pos=" + helper.getLayoutPosition() + "," + helper.getAdapterPosition());
            // The listener keeps the layout position, which includes header rows; onClick
            // subtracts the header count to find the comment.
            CommentClickListener commentListener = new CommentClickListener(helper.getLayoutPosition());
            helper.getView(R.id.layout_comment).setOnClickListener(commentListener);
            helper.getView(R.id.iv_header).setOnClickListener(commentListener);
            helper.getView(R.id.tv_comment_content).setOnClickListener(commentListener);
            helper.getView(R.id.tv_comment_content).setOnCreateContextMenuListener(commentListener);
            if (entity.getSource_user() != null) {
                ((SimpleDraweeView) helper.getView(R.id.iv_header)).setImageURI(entity.getSource_user().getAvatarUri());
                helper.setText(R.id.tv_nickname, entity.getSource_user().getNickname());
            } else {
                ((SimpleDraweeView) helper.getView(R.id.iv_header)).setImageURI((Uri) null);
                helper.setText(R.id.tv_nickname, "");
            }
            helper.setText(R.id.tv_public_date, DateUtils2.formatTime(entity.getTime()))
                    .setText(R.id.tv_comment_content, entity.getMessage());
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler_view_replay);
            // The reply list is hidden first and shown again only when this comment has replies,
            // so a recycled row doesn't keep another comment's replies.
            recyclerView.setVisibility(View.GONE);
            if (entity.getReplys() != null && entity.getReplys().size() > 0) {
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
                final List replys = entity.getReplys();
                // The parent index is the adapter position minus one, which equals the comment's
                // data index when one header sits above the comments. It is passed back to the
                // activity when a reply is tapped.
                final ReplyAdapter adapter = new ReplyAdapter(helper.getAdapterPosition() - 1);
                recyclerView.setAdapter(adapter);
                // With more than five replies, the first five are shown with a footer. The
                // footer's handler compares the shown count with five to pick a direction. For
                // example, with 8 replies the first tap shows all 8 with the collapse arrow, and
                // the next tap goes back to 5 with the expand arrow.
                if (replys.size() > 5) {
                    adapter.setNewData(replys.subList(0, 5));
                    View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_moment_detail_replay_footer, (ViewGroup) recyclerView.getParent(), false);
                    if (footerView != null) {
                        final TextView text = (TextView) footerView.findViewById(R.id.tv_more);
                        footerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adapter.getData() != null) {
                                    if (adapter.getData().size() > 5) {
                                        text.setText("查看更多");
                                        if (collapseArrow == null)
                                            initArrows();
                                        text.setCompoundDrawables(null, null, expandArrow, null);
                                        adapter.setNewData(replys.subList(0, 5));
                                    } else {
                                        text.setText("收起");
                                        if (expandArrow == null)
                                            initArrows();
                                        text.setCompoundDrawables(null, null, collapseArrow, null);
                                        adapter.setNewData(replys);
                                    }
                                }
                            }
                        });
                    }
                    // Clearing before adding leaves the new adapter with exactly one footer.
                    adapter.removeAllFooterView();
                    adapter.addFooterView(footerView);
                } else {
                    // With five or fewer replies no footer is kept and every reply is shown.
                    if (adapter.getFooterLayoutCount() > 0) {
                        adapter.removeAllFooterView();
                    }
                    adapter.setNewData(replys);
                }
            }
        }
    }

    /**
     * Both arrows are loaded together, so either null check in the footer handler fills both. Each
     * gets bounds from its own minimum size, which setCompoundDrawables needs before it can draw
     * them.
     */
    private void initArrows() {
        collapseArrow = ContextCompat.getDrawable(mContext, R.mipmap.community_ic_arrow2_nor);
        expandArrow = ContextCompat.getDrawable(mContext, R.mipmap.community_ic_arrow1_nor);
        collapseArrow.setBounds(0, 0, collapseArrow.getMinimumWidth(), collapseArrow.getMinimumHeight());
        expandArrow.setBounds(0, 0, expandArrow.getMinimumWidth(), expandArrow.getMinimumHeight());
    }

    private class CommentClickListener implements View.OnClickListener, View.OnCreateContextMenuListener {
        /**
         * Data index worked out on the last click; -1 until the first click.
         */
        private int clickedPosition = -1;
        private int position;

        private CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtils2.isNetworkUnavailable(mContext)) {
                clickedPosition = position - getHeaderLayoutCount();
                LogOut.debug("truepos=" + clickedPosition + "," + position);
                if (getData() != null && getData().size() > clickedPosition) {
                    CommentEntity entity = getData().get(clickedPosition);
                    if (entity != null) {
                        switch (v.getId()) {
                            // Tapping the row or its text starts a reply to the comment itself,
                            // passing -1 as the reply index. Tapping the avatar opens the author's
                            // moments when a user id is present.
                            case R.id.layout_comment:
                            case R.id.tv_comment_content:
                                ((MomentDetailActivity) mContext).onCommentReply(v, getData().get(clickedPosition), clickedPosition, -1);
                                break;
                            case R.id.iv_header:
                                if (entity.getSource_user() != null && StringUtil.isNotEmpty(entity.getSource_user().getUserId()))
                                    ActivityNavigator.goToUserMoments(mContext, entity.getSource_user().getUserId());
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            ((MomentDetailActivity) mContext).getMenuInflater().inflate(R.menu.comment_list_menu, menu);
            if (v instanceof TextView) {
                if (StringUtil.isNotEmpty(((TextView) v).getText().toString()))
                    ((MomentDetailActivity) mContext).setCopyText(((TextView) v).getText().toString());
            }
        }
    }

    private class ReplyAdapter extends BaseQuickAdapter {

        /**
         * Index of the parent comment in the outer list, passed back so the activity knows which
         * comment a reply belongs to.
         */
        private int parentPosition = -1;

        private ReplyAdapter(int parentPosition) {
            super(R.layout.activity_moment_detail_replay_item, null);
            this.parentPosition = parentPosition;
        }

        public int getParentPosition() {
            return parentPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindReply(helper, (CommentEntity) item);
        }

        protected void bindReply(BaseViewHolder helper, CommentEntity entity) {
            if (entity != null) {
                // Captures this reply row's layout position for both click and context-menu
                // handling.
                ReplyClickListener replyListener = new ReplyClickListener(helper.getLayoutPosition());
                TextView tvReply = (TextView) helper.getView(R.id.tv_comment_replay);
                SpannableString sourceName = null;
                SpannableString targetName = null;
                if (entity.getSource_user() != null && StringUtil.isNotEmpty(entity.getSource_user().getNickname())) {
                    sourceName = new SpannableString(entity.getSource_user().getNickname());
                    UserNameSpan nameSpan = new UserNameSpan(mContext, R.color.purple_name, entity.getSource_user().getUserId());
                    sourceName.setSpan(nameSpan, 0, entity.getSource_user().getNickname().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                if (entity.getTarget_user() != null && StringUtil.isNotEmpty(entity.getTarget_user().getNickname())) {
                    targetName = new SpannableString(entity.getTarget_user().getNickname());
                    UserNameSpan nameSpan = new UserNameSpan(mContext, R.color.purple_name, entity.getTarget_user().getUserId());
                    targetName.setSpan(nameSpan, 0, entity.getTarget_user().getNickname().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The reply line is built as the source name, "回复", the target name, a full-width
                // colon, then the message; a missing name becomes an empty string. Each name span
                // carries that user's id.
                tvReply.setText(sourceName != null ? sourceName : "");
                tvReply.append("回复");
                tvReply.append(targetName != null ? targetName : "");
                tvReply.append("：");
                tvReply.append(entity.getMessage());
                // LinkMovementMethod makes clickable spans in the text respond to taps.
                tvReply.setMovementMethod(LinkMovementMethod.getInstance());
                tvReply.setOnClickListener(replyListener);
                tvReply.setOnCreateContextMenuListener(replyListener);
            }
        }

        private class ReplyClickListener implements View.OnClickListener, View.OnCreateContextMenuListener {
            private int position;

            private ReplyClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The analytics event is tracked on every click, before the view id is checked.
                AnalyticsUtil.trackEvent("app::moment_detail::reply_comment");
                if (v.getId() == R.id.tv_comment_replay) {
                    int truePos = position - getHeaderLayoutCount();
                    // The activity receives the reply entity, the parent comment's index and this
                    // reply's position, so it can address the reply inside its comment.
                    if (truePos >= 0 && getData() != null && getData().size() > position) {
                        ((MomentDetailActivity) mContext).onCommentReply(v, (CommentEntity) getData().get(position), getParentPosition(), position);
                    }
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                ((MomentDetailActivity) mContext).getMenuInflater().inflate(R.menu.comment_list_menu, menu);
                // For a reply, the copy text is its message alone, not the composed line with
                // names.
                if (v instanceof TextView && getData() != null && getData().get(position) != null) {
                    if (StringUtil.isNotEmpty(((CommentEntity) getData().get(position)).getMessage()))
                        ((MomentDetailActivity) mContext).setCopyText(((CommentEntity) getData().get(position)).getMessage());
                }
            }
        }
    }

}
