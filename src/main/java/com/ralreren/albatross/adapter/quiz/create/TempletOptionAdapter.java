/*
 * Shows a question's options as a multi-choice list capped at two picks, which are kept in
 * selectedOptions as Option objects rather than positions. The constructor and setNewData both
 * seed the picks through addDefaultOptions. Binding draws each checkbox from membership in that
 * list. A click adds or removes an option, turning the hosting QuizTempletActivity's next-step
 * button on when the count reaches two and off when it drops from two. getSelectedOptions exposes
 * the list itself.
 */
package com.ralreren.albatross.adapter.quiz.create;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizTempletActivity;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛题阶段之选项适配器
 */
public class TempletOptionAdapter extends BaseMultiItemQuickAdapter {
    private Context context;
    private int itemCount;
    /**
     * Checked with contains, so the equality of Option objects decides which rows show as checked.
     */
    private List<Option> selectedOptions;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertOption(helper, (Option) item);
    }

    public TempletOptionAdapter(Context context, List<Option> data) {
        super(data);
        addItemType(0, R.layout.quiz_create_templet_item_title);
        addItemType(1, R.layout.quiz_create_templet_item);

        this.context = context;
        itemCount = data.size();

        selectedOptions = new ArrayList<>();
        addDefaultOptions(data);
    }

    protected void convertOption(final BaseViewHolder helper, final Option item) {
        if (item == null) {
            return;
        }
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.title, item.getDescription());
                break;
            case 1:
                helper.setText(R.id.name, item.getDescription());
                if (selectedOptions.contains(item)) {
                    ((ImageView) helper.getView(R.id.checkbox)).setImageResource(R.mipmap.guess_ic_pre);
                } else {
                    ((ImageView) helper.getView(R.id.checkbox)).setImageResource(R.mipmap.guess_ic_nor);
                }

                helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selectedOptions.contains(item)) {
                            // A third pick is refused with a toast; the user must first untick one
                            // of the two picks.
                            if (selectedOptions.size() < 2) {
                                selectedOptions.add(item);
                                notifyDataSetChanged();
                                // e.g. going from 0 to 1 picks leaves the button alone, and going
                                // from 1 to 2 enables it.
                                if (selectedOptions.size() == 2) {
                                    ((QuizTempletActivity) context).setNextStepEnabled(true);
                                }
                            } else {
                                ToastUtils.show(context, R.string.quiz_create_option_max);
                            }
                        } else {
                            // The disable call runs while the count is still 2, so it fires only
                            // when a removal takes the picks from two to one.
                            if (selectedOptions.size() == 2) {
                                ((QuizTempletActivity) context).setNextStepEnabled(false);
                            }
                            selectedOptions.remove(item);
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
     * 重写父类setNewData，重置已选选项
     */
    @Override
    public void setNewData(List data) {
        // Old picks are dropped before the defaults are added, so no option from the previous list
        // stays selected.
        selectedOptions.clear();
        addDefaultOptions(data);
        super.setNewData(data);
        itemCount = data.size();
    }

    private void addDefaultOptions(List data) {
        //共三项时，默认选中标题之后的两项
        if (data != null && data.size() == 3) {
            selectedOptions.addAll(data.subList(1, data.size()));
        }
    }

    public List<Option> getSelectedOptions() {
        // Returns the adapter's own list, so a caller that changes it also changes which rows show
        // as checked.
        return selectedOptions;
    }
}
