/*
 * Shows answer options as a single-choice list. Each row's text is a position-based label plus the
 * option description, and its checkbox image follows selectedPosition. Tapping a different row
 * stores its position, redraws the list and asks the hosting CreateQuizActivity to refresh its
 * submit button, which can read the choice through getSelectedOption.
 */
package com.ralreren.albatross.adapter.quiz.create;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.CreateQuizActivity;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.utils.NetworkUtils2;

import java.util.List;

/**
 * 竞猜创建之选项
 */
public class OptionAdapter extends BaseQuickAdapter<Option, BaseViewHolder> {
    private Context context;
    /**
     * Stays -1 until the user taps a row.
     */
    private int selectedPosition = -1;

    @Override
    protected void convert(BaseViewHolder helper, Option item) {
        convertOption(helper, item);
    }

    public OptionAdapter(Context context, List<Option> data) {
        super(R.layout.quiz_create_item, data);
        this.context = context;
    }

    protected void convertOption(final BaseViewHolder helper, final Option item) {
        if (item == null) {
            return;
        }
        //选项名称前加上按位置生成的序号
        helper.setText(R.id.name, NetworkUtils2.getOptionLabel(context, helper.getAdapterPosition()) + "." + item.getDescription());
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
                    // selectedPosition is set before the activity is called, so getSelectedOption
                    // already returns the new option there; the context must be a
                    // CreateQuizActivity or the cast throws.
                    notifyDataSetChanged();
                    ((CreateQuizActivity) context).updateSubmitButton();
                }
            }
        });
    }

    public Option getSelectedOption() {
        return selectedPosition == -1 ? null : getData().get(selectedPosition);
    }
}
