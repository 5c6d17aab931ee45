/*
 * Binds quiz search results into a list that mixes two row layouts: a header row showing only the
 * event name, and a full quiz card. convert hands every row to bindQuiz, which switches on the
 * holder's view type and sends full cards to bindQuizItem. bindQuizItem fills the title, status
 * tag, lock icon, end time, question and quota, then builds a nested option list. One divider
 * decoration, created in the constructor, is shared by every nested option list. Tapping a card
 * looks the quiz up again by position and opens its detail screen.
 */
package com.ralreren.albatross.adapter.serach;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizSeachDetailActivity;
import com.ralreren.albatross.adapter.quiz.QuizOptionAdapter2;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class QuizSearchAdapter extends BaseMultiItemQuickAdapter<Quiz, BaseViewHolder> {

    /**
     * These keys are passed to addItemType and matched in bindQuiz; a view type that is neither of
     * them leaves the row unbound.
     */
    private static final int VIEW_TYPE_EVENT = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private Context context;
    /**
     * Shared by every nested option RecyclerView and built once, so bindQuizItem can remove and
     * re-add the same instance.
     */
    private HorizontalDividerItemDecoration divider;

    public QuizSearchAdapter(Context context, List<Quiz> data) {
        super(data);
        addItemType(VIEW_TYPE_EVENT, R.layout.personal_quiz_list_item_event);
        addItemType(VIEW_TYPE_ITEM, R.layout.quiz_list_item);
        this.context = context;
        divider = new HorizontalDividerItemDecoration
                .Builder(this.context)
                .sizeResId(R.dimen.community_comment_divider_height)
                .colorResId(R.color.white)
                .build();
    }

    @Override
    protected void convert(BaseViewHolder helper, Quiz item) {
        bindQuiz(helper, item);
    }

    protected void bindQuiz(BaseViewHolder helper, Quiz item) {
        // A null entry binds nothing, so the recycled views keep whatever they showed before.
        if (item == null) {
            return;
        }

        switch (helper.getItemViewType()) {
            case VIEW_TYPE_EVENT:
                helper.setText(R.id.tv_event, item.getEventName());
                break;
            case VIEW_TYPE_ITEM:
                bindQuizItem(helper, item);
                break;
        }
    }

    private void bindQuizItem(BaseViewHolder helper, Quiz item) {
        helper.setText(R.id.title, item.getTitle());
        // IN_PROGRESS has no break, so it hides the pull-off layout and then also takes the
        // PRE_LOTTERY label and background. Any status other than the three named ones gets the
        // ended label with the third tag colour.
        switch (item.getStatus()) {
            case "IN_PROGRESS":
                helper.setVisible(R.id.layout_pulloff, false);
            case "PRE_LOTTERY":
                helper.setText(R.id.status, "待开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                break;
            case "POST_LOTTERY":
                helper.setText(R.id.status, "已开奖").setBackgroundRes(R.id.status, R.color.quiz_tag_bg2);
                break;
            default:
                helper.setText(R.id.status, "已结束").setBackgroundRes(R.id.status, R.color.quiz_tag_bg3);
                break;
        }
        // Open quizzes hide the lock view. For passcode quizzes its image, background and
        // visibility are all set on each bind, because a recycled row may come from an open quiz.
        if (!item.isPasscodeRequired()) {
            helper.setVisible(R.id.iv_lock, false);
        } else {
            ((ImageView) helper.getView(R.id.iv_lock)).setImageResource(R.mipmap.guess_ic_nopassword);
            helper.getView(R.id.iv_lock).setBackgroundResource(R.color.quiz_tag_bg1);
            helper.setVisible(R.id.iv_lock, true);
        }
        helper.setText(R.id.time, formatEndTime(item.getEndTime()));

        // The question must be non-null, since its stem is read directly.
        helper.setText(R.id.question, item.getQuestion().getStem());
        helper.setText(R.id.tv_coin, String.valueOf(item.getPresetQuota()));
        // The context is cast and passed as the option adapter's activity argument, so it must be
        // a QuizSeachDetailActivity or this throws ClassCastException.
        final QuizOptionAdapter2 optionAdapter =
                new QuizOptionAdapter2(context, ((QuizSeachDetailActivity) context), true, item);
        ((RecyclerView) helper.getView(R.id.rv_option)).setLayoutManager(new LinearLayoutManager(context));
        ((RecyclerView) helper.getView(R.id.rv_option)).removeItemDecoration(divider);
        ((RecyclerView) helper.getView(R.id.rv_option)).addItemDecoration(divider);
        ((RecyclerView) helper.getView(R.id.rv_option)).setAdapter(optionAdapter);

        // The listener keeps the layout position from bind time and reads the quiz again when
        // tapped.
        helper.setOnClickListener(R.id.layout_quiz_root, new QuizClickListener(helper.getLayoutPosition()));
    }

    @Override
    public Quiz getItem(int position) {
        return getQuiz(position);
    }

    /**
     * getItem and getQuiz both read the base list, so positions index the same data the list
     * shows.
     */
    public Quiz getQuiz(int position) {
        return super.getItem(position);
    }

    @Override
    public List<Quiz> getData() {
        return super.getData();
    }

    /**
     * Dashes become dots and characters 5 to 15 are kept, so a value shaped yyyy-MM-dd HH:mm:ss
     * becomes MM.dd HH:mm, without year or seconds. A string shorter than 16 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String formatEndTime(String time) {
        return "截止时间: " + time.replace("-", ".").substring(5, 16);
    }

    private class QuizClickListener implements View.OnClickListener {

        private int quizPosition;

        private QuizClickListener(int position) {
            quizPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Only the card root is handled, and this listener is attached to nothing else.
            switch (view.getId()) {
                case R.id.layout_quiz_root:
                    ActivityNavigator.goToQuizDetail(context, getQuiz(quizPosition).getId());
                    break;
            }
        }
    }
}
