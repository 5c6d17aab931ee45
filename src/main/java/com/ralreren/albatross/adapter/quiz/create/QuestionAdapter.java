/*
 * Lists questions as title rows and single-choice rows, chosen by each row's view type. Tapping a
 * different selectable row records its position, passes that question's options to the hosting
 * QuizTempletActivity and redraws the list. setNewData swaps in another question list and clears
 * the choice, so every new list starts with nothing picked. getSelectedQuestion reads the stored
 * position against the current data.
 */
package com.ralreren.albatross.adapter.quiz.create;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizTempletActivity;
import com.ralreren.albatross.entity.quiz.Question;

import java.util.List;

/**
 * 赛题阶段之问题
 */
public class QuestionAdapter extends BaseMultiItemQuickAdapter {
    private Context context;
    /**
     * Set by the constructor and by setNewData; it marks the last row, which hides its divider.
     */
    private int itemCount;
    private int selectedPosition = -1;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertQuestion(helper, (Question) item);
    }

    public QuestionAdapter(Context context, List<Question> data) {
        super(data);
        addItemType(0, R.layout.quiz_create_templet_item_title);
        addItemType(1, R.layout.quiz_create_templet_item);

        this.context = context;
        itemCount = data.size();
    }

    protected void convertQuestion(final BaseViewHolder helper, final Question question) {
        if (question == null) {
            return;
        }
        switch (helper.getItemViewType()) {
            case 0:
                // Title rows show only the stem and get no click listener.
                helper.setText(R.id.title, question.getStem());
                break;
            case 1:
                helper.setText(R.id.name, question.getStem());
                // No row here is ever disabled; every type-1 row can be selected.
                if (selectedPosition == helper.getAdapterPosition()) {
                    ((ImageView) helper.getView(R.id.checkbox)).setImageResource(R.mipmap.guess_ic_pre);
                } else {
                    ((ImageView) helper.getView(R.id.checkbox)).setImageResource(R.mipmap.guess_ic_nor);
                }

                helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPosition != helper.getAdapterPosition()) {
                            selectedPosition = helper.getAdapterPosition();
                            ((QuizTempletActivity) context).showOptions(question.getOptions());
                            notifyDataSetChanged();
                        }
                    }
                });
                if (helper.getAdapterPosition() != itemCount - 1) {
                    helper.setVisible(R.id.divide, true);
                } else {
                    helper.setVisible(R.id.divide, false);
                }
                break;
        }
    }

    /**
     * 重写父类setNewData，重置选中位置
     */
    @Override
    public void setNewData(List data) {
        // The reset comes before the new list is installed, so an old position can never point
        // into the new data.
        selectedPosition = -1;
        super.setNewData(data);
        // The size of data is read here, so setNewData needs a non-null list.
        itemCount = data.size();
    }

    public Question getSelectedQuestion() {
        return selectedPosition != -1 ? (Question) getData().get(selectedPosition) : null;
    }
}
