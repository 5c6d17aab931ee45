/*
 * Renders a RecyclerView list of three row kinds: event headers with a coin amount, section titles
 * and full quiz cards. Each kind is tied to its own layout through the view types registered in
 * the constructor. Quiz cards get a status label, a lock icon, a formatted end time, the preset
 * quota and a nested option list. Tapping a card either opens the quiz detail or asks the owning
 * fragment for a password dialog. The context comes from the fragment's activity when the adapter
 * is built.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.quiz.QuizOptionAdapter2;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.fragment.match.MatchQuizFragment;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * quiz list adapter
 */
public class QuizAdapter extends BaseMultiItemQuickAdapter {
    private Context context;
    /**
     * One decoration is shared by every nested option list; it draws white dividers of the
     * comment-divider height.
     */
    private HorizontalDividerItemDecoration dividerDecoration;
    private MatchQuizFragment fragment;
    public QuizAdapter(MatchQuizFragment fragment,List<Quiz> data) {
        super(data);
        addItemType(1, R.layout.match_quiz_list_item_event);
        addItemType(2, R.layout.quiz_list_item_title);
        addItemType(3, R.layout.quiz_list_item);
        this.fragment = fragment;
        context = fragment.getActivity();
        dividerDecoration = new HorizontalDividerItemDecoration.Builder(context)
                .sizeResId(R.dimen.community_comment_divider_height)
                .colorResId(R.color.white)
                .build();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is treated as a Quiz, so an item of any other class fails the cast.
        convertItem(helper, (Quiz) item);
    }

    protected void convertItem(BaseViewHolder helper, Quiz quiz) {
        // A null item leaves the recycled row as it was.
        if (quiz == null)
            return;
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_event, quiz.getEventName());
                helper.setText(R.id.tv_coins, String.valueOf(quiz.getCoinsAmount()));
                break;
            case 2:
                helper.setText(R.id.title, quiz.getTitle());
                break;
            case 3:
                bindQuizCard(helper, quiz);
                break;
        }
    }

    private void bindQuizCard(BaseViewHolder helper, Quiz quiz) {
        helper.setText(R.id.title, quiz.getTitle());
        // A status other than these three leaves the label as the reused holder last set it.
        switch (quiz.getStatus()) {
            case "IN_PROGRESS":
                // For a running quiz the label depends on the logged-in user. The banker sees
                // awaiting bets even after betting, another user who has bet sees awaiting draw,
                // and anyone who has not bet sees awaiting bets.
                if (quiz.isLoginUserIsBet()) {
                    String userId = UserUtils.getUserId(context);
                    if (userId.equals(quiz.getBanker().getUserId())) {
                        helper.setText(R.id.status, "待投注").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                    } else {
                        helper.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                    }
                } else {
                    helper.setText(R.id.status, "待投注").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                }
                break;
            case "PRE_LOTTERY":
                helper.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                break;
            case "POST_LOTTERY":
                helper.setText(R.id.status, "已开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                break;
        }
        if (!quiz.isPasscodeRequired()) {
            helper.setVisible(R.id.iv_lock, false);
        } else {
            // A cached password or an existing bet shows the nopassword image on the first tag
            // background; otherwise the password image is shown on the lock background.
            if (quiz.isHavePasswordCache() || quiz.isLoginUserIsBet()) {
                ((ImageView) helper.getView(R.id.iv_lock)).setImageResource(R.mipmap.guess_ic_nopassword);
                helper.getView(R.id.iv_lock).setBackgroundResource(R.color.quiz_tag_bg1);
            } else {
                ((ImageView) helper.getView(R.id.iv_lock)).setImageResource(R.mipmap.guess_ic_password);
                helper.getView(R.id.iv_lock).setBackgroundResource(R.color.quiz_lock_bg);
            }
            helper.setVisible(R.id.iv_lock, true);
        }
        helper.setText(R.id.time, formatEndTime(quiz.getEndTime()));
        helper.setText(R.id.question, quiz.getQuestion().getStem());
        helper.setText(R.id.tv_coin, String.valueOf(quiz.getPresetQuota()));
        // A new option adapter and layout manager are set on every bind. The shared divider is
        // removed before it is added, so a recycled option list carries it exactly once instead of
        // gaining another on each rebind.
        QuizOptionAdapter2 adapter = new QuizOptionAdapter2(context, fragment,quiz);
        ((RecyclerView) helper.getView(R.id.rv_option)).setLayoutManager(new LinearLayoutManager(context));
        ((RecyclerView) helper.getView(R.id.rv_option)).removeItemDecoration(dividerDecoration);
        ((RecyclerView) helper.getView(R.id.rv_option)).addItemDecoration(dividerDecoration);
        ((RecyclerView) helper.getView(R.id.rv_option)).setAdapter(adapter);
        // The bound quiz is captured at bind time and read back on click.
        helper.setOnClickListener(R.id.layout_quiz_root, new QuizRootClickListener(quiz));
    }

    private String formatEndTime(String endTime) {
        // Dashes become dots and characters 5 to 15 are kept, after the deadline label. An input
        // in yyyy-MM-dd HH:mm:ss form becomes MM.dd HH:mm, and an input shorter than 16 characters
        // throws.
        return "截止时间: " + endTime.replace("-", ".").substring(5, 16);
    }

    /**
     * Click handler for a card root. It holds either the quiz itself or a position from which the
     * quiz is looked up in the adapter when clicked.
     */
    private class QuizRootClickListener implements View.OnClickListener {
        private int position;
        private Quiz quiz;
        private QuizRootClickListener(int position) {
            this.position = position;
        }
        private QuizRootClickListener(Quiz quiz) {
            this.quiz = quiz;
        }
        @Override
        public void onClick(View v) {
            // Only the card root id is handled; clicks from any other view do nothing.
            switch (v.getId()) {
                case R.id.layout_quiz_root:
                    Quiz quiz = this.quiz != null ? this.quiz : (Quiz) getItem(position);
                    // Unlike the lock icon, an earlier bet does not skip the password dialog here;
                    // only a cached password does.
                    if (!quiz.isPasscodeRequired()) {
                        ActivityNavigator.goToQuizDetail(context, quiz.getId());
                    } else if (!quiz.isHavePasswordCache()) {
                        fragment.openPasswordDialog(quiz, false,-1);
                    } else {
                        ActivityNavigator.goToQuizDetail(context, quiz.getId());
                    }
                    break;
            }
        }
    }
}
