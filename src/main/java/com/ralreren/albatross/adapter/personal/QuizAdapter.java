/*
 * Lists a user's quizzes as event-name header rows (type 1) and quiz cards (type 2). Each card
 * shows status, lock, end time, question, quota and a nested list of options. A pull-off button
 * appears on an IN_PROGRESS quiz when the current user is its banker and some option that user has
 * not bet on has no bets at all. The button hands the quiz to
 * PersonalQuizFragment.showPullOffDialog, while tapping the card root opens the quiz detail. The
 * fragment's activity supplies the context, and the current user id is read once in the
 * constructor.
 */
package com.ralreren.albatross.adapter.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.adapter.quiz.QuizOptionAdapter2;
import com.ralreren.albatross.custom.quiz.WrapContentLinearLayoutManager;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.fragment.personal.PersonalQuizFragment;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.login.UserUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class QuizAdapter extends BaseMultiItemQuickAdapter<Quiz, BaseViewHolder> {
    private Context context;
    private PersonalQuizFragment fragment;
    private String currentUserId;
    /**
     * One decoration is shared by every card's options list. bindQuiz removes it before adding it,
     * so a recycled list never holds it twice.
     */
    private HorizontalDividerItemDecoration dividerDecoration;

    public QuizAdapter(PersonalQuizFragment fragment, List<Quiz> quizs) {
        super(quizs);

        addItemType(1, R.layout.personal_quiz_list_item_event);
        addItemType(2, R.layout.quiz_list_item);

        this.fragment = fragment;
        this.context = fragment.getActivity();
        // Cached for hasUnbetOption; bindQuiz reads the id again through UserUtils instead.
        currentUserId = UserCenterPrefs.getInstance(fragment.getActivity()).getUserId();

        dividerDecoration = new HorizontalDividerItemDecoration.Builder(context).sizeResId(R.dimen.community_comment_divider_height).colorResId(R.color.white).build();
    }

    @Override
    protected void convert(BaseViewHolder helper, Quiz item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, Quiz quiz) {
        if (quiz == null) {
            return;
        }

        // The switch uses the holder's view type rather than a field of the quiz, so each quiz's
        // item type must match the layouts registered in the constructor.
        switch (holder.getItemViewType()) {
            case 1:
                holder.setText(R.id.tv_event, quiz.getEventName());
                break;
            case 2:
                bindQuiz(holder, quiz);
                break;
        }
    }

    private void bindQuiz(BaseViewHolder holder, Quiz quiz) {
        holder.setText(R.id.title, quiz.getTitle());
        switch (quiz.getStatus()) {
            case "IN_PROGRESS":
                // The banker of an in-progress quiz sees 待投注. Everyone else sees 待开奖, the same
                // label PRE_LOTTERY uses.
                if (quiz.getBanker() != null && UserUtils.getUserId(context).equals(quiz.getBanker().getUserId())) {
                    holder.setText(R.id.status, "待投注").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                } else {
                    holder.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                }
                if (hasUnbetOption(quiz)) {
                    holder.setVisible(R.id.layout_pulloff, true);

                    // The pull-off button and the card root are the only views given click
                    // listeners, and both listeners store the layout position from bind time.
                    holder.setOnClickListener(R.id.btn_pulloff, new QuizClickListener(holder.getLayoutPosition()));
                } else {
                    holder.setVisible(R.id.layout_pulloff, false);
                }
                break;
            case "PRE_LOTTERY":
                holder.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                holder.setVisible(R.id.layout_pulloff, false);
                break;
            case "POST_LOTTERY":
                holder.setText(R.id.status, "已开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                holder.setVisible(R.id.layout_pulloff, false);
                break;
            // Any other status string shows 已结束 on the quiz_tag_bg3 background.
            default:
                holder.setText(R.id.status, "已结束").setBackgroundRes(R.id.status, R.color.quiz_tag_bg3);
                holder.setVisible(R.id.layout_pulloff, false);
                break;
        }

        // A quiz that requires a passcode shows the lock icon on a quiz_tag_bg1 background; any
        // other quiz hides it.
        if (!quiz.isPasscodeRequired()) {
            holder.setVisible(R.id.iv_lock, false);
        } else {
            ((ImageView) holder.getView(R.id.iv_lock)).setImageResource(R.mipmap.guess_ic_nopassword);
            holder.getView(R.id.iv_lock).setBackgroundResource(R.color.quiz_tag_bg1);
            holder.setVisible(R.id.iv_lock, true);
        }
        holder.setText(R.id.time, formatEndTime(quiz.getEndTime()));
        holder.setText(R.id.question, quiz.getQuestion().getStem());
        holder.setText(R.id.tv_coin, String.valueOf(quiz.getPresetQuota()));

        // A new option adapter and layout manager are set on every bind, so the nested list always
        // shows this quiz's options.
        QuizOptionAdapter2 adapter = new QuizOptionAdapter2(context, false, quiz);
        ((RecyclerView) holder.getView(R.id.rv_option)).setLayoutManager(new WrapContentLinearLayoutManager(context));

        ((RecyclerView) holder.getView(R.id.rv_option)).removeItemDecoration(dividerDecoration);
        ((RecyclerView) holder.getView(R.id.rv_option)).addItemDecoration(dividerDecoration);
        ((RecyclerView) holder.getView(R.id.rv_option)).setAdapter(adapter);

        holder.setOnClickListener(R.id.layout_quiz_root, new QuizClickListener(holder.getLayoutPosition()));
    }

    /**
     * Returns true only for the current user's own quizzes, and only when at least one option they
     * have not bet on has no involved bets. For example, options A (user bet) and B (no bets) give
     * true, while B with two bets gives false. Every option is checked and logged; the loop does
     * not stop at the first match.
     */
    private boolean hasUnbetOption(Quiz quiz) {
        boolean result = false;
        if (quiz.getBanker() != null && currentUserId.equals(quiz.getBanker().getUserId())) {
            for (Option option : quiz.getQuestion().getOptions()) {
                if (!option.isLoginUserIsBet()) {
                    LogUtils.log("oppsite Option = " + option.getDescription());
                    if (option.getInvolvedBets() == null || option.getInvolvedBets().size() == 0) {
                        LogUtils.log("no one bet Option = " + option.getDescription());
                        result = true;
                    } else {
                        LogUtils.log("have bet Option = " + option.getDescription());
                    }
                }
            }
        }
        return result;
    }

    private String formatEndTime(String endTime) {
        // Dashes become dots and characters 5 through 15 are kept, so a YYYY-MM-DD HH:MM:SS value
        // becomes 截止时间: MM.DD HH:MM. The input needs at least 16 characters.
        return "截止时间: " + endTime.replace("-", ".").substring(5, 16);
    }

    private class QuizClickListener implements View.OnClickListener {
        private int position;

        private QuizClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // getItem receives the stored layout position unchanged as the data index.
            switch (v.getId()) {
                case R.id.layout_quiz_root:
                    ActivityNavigator.goToQuizDetail(context, getItem(position).getId());
                    break;
                case R.id.btn_pulloff:
                    fragment.showPullOffDialog(getItem(position));
                    break;
            }
        }
    }
}
