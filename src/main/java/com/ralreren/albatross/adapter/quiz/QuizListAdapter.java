/*
 * Feeds a sticky-header RecyclerView with Quiz rows, each drawn either as a plain title row (view
 * type 1) or as a full quiz card (view type 2). A card shows a status tag, a lock or coin state,
 * the deadline and the question stem. It also holds a nested option list built by
 * QuizOptionAdapter2, and tapping it opens the quiz detail or a password dialog. Headers group
 * rows by event name: the header id is the index of the row's event name in eventNames, so rows of
 * one event share a header. replaceData and appendData swap eventNames together with the rows so
 * header ids and rows stay consistent.
 */
package com.ralreren.albatross.adapter.quiz;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizActivity;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.login.UserUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class QuizListAdapter extends BaseMultiItemQuickAdapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Only the indexes of these names are used, as header ids; an event name missing from the list
     * yields header id -1.
     */
    private List<String> eventNames;
    /**
     * One decoration object is shared by every nested option list, which lets bindQuizItem remove
     * it before adding it again.
     */
    private HorizontalDividerItemDecoration dividerDecoration;

    public QuizListAdapter(Context context, List<String> eventNames,List<Quiz> data) {
        super(data);
        // Type 1 rows only show the title; type 2 rows are the full card bound by bindQuizItem.
        addItemType(1, R.layout.quiz_list_item_title);
        addItemType(2, R.layout.quiz_list_item);
        this.context = context;
        this.eventNames = eventNames;

        dividerDecoration = new HorizontalDividerItemDecoration.Builder(this.context).sizeResId(R.dimen.community_comment_divider_height).colorResId(R.color.white).build();
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindByType(holder, (Quiz) o);
    }

    protected void bindByType(BaseViewHolder holder, Quiz item) {
        // A null row is skipped, so a recycled view keeps whatever it showed before.
        if (item == null) {
            return;
        }

        switch (holder.getItemViewType()) {
            case 1:
                holder.setText(R.id.title, item.getTitle());
                break;
            case 2:
                bindQuizItem(holder, item);
                break;
        }
    }
    private void bindQuizItem(BaseViewHolder holder, Quiz quiz) {

        holder.setText(R.id.title, quiz.getTitle());

        // 竞猜状态标签
        switch (quiz.getStatus()) {
            // The awaiting-bet tag stays while the login user has not bet, or has bet but is the
            // quiz's banker; anyone else who has bet sees the awaiting-draw tag.
            // UserUtils.getUserId is the receiver of equals, so it must be non-null when a banker
            // is present.
            case "IN_PROGRESS":
                if(!quiz.isLoginUserIsBet()) {
                    holder.setText(R.id.status, "待投注").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                } else{
                    if(quiz.getBanker()!=null&&UserUtils.getUserId(context).equals(quiz.getBanker().getUserId())) {
                        holder.setText(R.id.status, "待投注").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                    }
                    else{
                        holder.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                    }
                }
                break;
            case "PRE_LOTTERY":
                holder.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                break;
            case "POST_LOTTERY":
                holder.setText(R.id.status, "已开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                break;
            case "CANCELLED":
                holder.setText(R.id.status, "已取消").setBackgroundRes(R.id.status, R.color.quiz_tag_bg3);
                break;

            // Any status not listed, like CANCELLED, uses the bg3 background, with the locked
            // label.
            default:
                holder.setText(R.id.status, "已锁定").setBackgroundRes(R.id.status, R.color.quiz_tag_bg3);
                break;
        }

        // 密码锁图标及比猜币显示
        if (!quiz.isPasscodeRequired()) {
            // Without a passcode the lock icon is hidden and the coin quota is shown.
            holder.setVisible(R.id.iv_lock, false);
            holder.setVisible(R.id.iv_coin, true);
            holder.setVisible(R.id.tv_coin, true);
        } else {
            // A cached password or an existing bet counts as unlocked: open-lock icon plus coins.
            // Otherwise the closed-lock icon hides the coin quota. QuizClickListener applies the
            // same rule to choose where a tap goes.
            if (quiz.isHavePasswordCache() || quiz.isLoginUserIsBet()) {
                ((ImageView) holder.getView(R.id.iv_lock)).setImageResource(R.mipmap.guess_ic_nopassword);
                holder.getView(R.id.iv_lock).setBackgroundResource(R.color.quiz_tag_bg1);
                holder.setVisible(R.id.iv_coin, true);
                holder.setVisible(R.id.tv_coin, true);
            } else {
                ((ImageView) holder.getView(R.id.iv_lock)).setImageResource(R.mipmap.guess_ic_password);
                holder.getView(R.id.iv_lock).setBackgroundResource(R.color.quiz_lock_bg);
                holder.setVisible(R.id.iv_coin, false);
                holder.setVisible(R.id.tv_coin, false);
            }
            holder.setVisible(R.id.iv_lock, true);
        }

        holder.setText(R.id.time, formatDeadline(quiz.getEndTime()));
        holder.setText(R.id.question, quiz.getQuestion().getStem());

        holder.setText(R.id.tv_coin, String.valueOf(quiz.getPresetQuota()));

        // A new option adapter is built on every bind with readOnly false, so option rows keep
        // their click handlers. The shared divider is removed before it is added because a
        // recycled RecyclerView keeps its decorations, and adding again would stack dividers.
        QuizOptionAdapter2 optionAdapter = new QuizOptionAdapter2(context, false, quiz);

        ((RecyclerView) holder.getView(R.id.rv_option)).setLayoutManager(new LinearLayoutManager(context));
        ((RecyclerView) holder.getView(R.id.rv_option)).removeItemDecoration(dividerDecoration);
        ((RecyclerView) holder.getView(R.id.rv_option)).addItemDecoration(dividerDecoration);
        ((RecyclerView) holder.getView(R.id.rv_option)).setAdapter(optionAdapter);

        // The listener stores the layout position at bind time and reads the quiz back from the
        // data with it when tapped.
        holder.setOnClickListener(R.id.layout_quiz_root, new QuizClickListener(holder.getLayoutPosition()));
    }
    /**
     * eventNames is replaced before the rows change, so header ids computed after the change index
     * the new list.
     */
    public void replaceData(List<String> eventNames,List data) {
        this.eventNames = eventNames;
        super.setNewData(data);
    }
    public void appendData(List<String> eventNames,List data) {
        this.eventNames = eventNames;
        super.addData(data);
    }

    private class QuizClickListener implements View.OnClickListener {

        private int position;

        private QuizClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.layout_quiz_root:

                    // The detail opens directly unless a passcode is required and the user has
                    // neither a cached password nor a bet. In that case the password dialog opens
                    // on the context, which must then be a QuizActivity for the cast to succeed.
                    Quiz quiz = (Quiz) getItem(position);
                    // 点击进入详情
                    if (!quiz.isPasscodeRequired()) {
                        ActivityNavigator.goToQuizDetail(context, quiz.getId());
                    } else {
                        // 有缓存密码 进入详情
                        if (quiz.isHavePasswordCache() || quiz.isLoginUserIsBet()) {
                            ActivityNavigator.goToQuizDetail(context, quiz.getId());
                        } else {
                            ((QuizActivity)context).openPasswordDialog(quiz, false, -1);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Dashes become dots and characters 5 to 15 are kept. For a value shaped like yyyy-MM-dd
     * HH:mm:ss, the text after the prefix is MM.dd HH:mm, dropping year and seconds. The input
     * needs at least 16 characters.
     */
    private String formatDeadline(String deadline) {
        return "截止时间: " + deadline.replace("-", ".").substring(5, 16);
    }

    @Override
    public long getHeaderId(int position) {
        // 最后一个item 继承最后一个head
        if (position != getData().size()) {
            return eventNames.indexOf(((Quiz) getData().get(position)).getEventName());
        } else {
            return eventNames.indexOf(((Quiz) getData().get(getData().size() - 1)).getEventName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts this root to TextView, so quiz_list_header's root must be a
        // TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_list_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView;
        // The label is the event name of the row at this position.
        textView.setText(((Quiz) getData().get(position)).getEventName());
    }
}
