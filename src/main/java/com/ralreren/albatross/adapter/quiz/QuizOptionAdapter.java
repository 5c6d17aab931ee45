/*
 * Lists the options of one quiz. Each row shows a label built from its position, the number of
 * bettors, and then either a grid of their avatars or, for an option no one has picked yet, a
 * be-first image. Row data comes from the quiz question's options, while the quiz itself is kept
 * for its status. The row's adapter position drives the label, the be-first image and the position
 * handed to the avatar grid.
 */
package com.ralreren.albatross.adapter.quiz;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.utils.OptionUtils;

/**
 * 竞猜选项 adapter
 *
 */
public class QuizOptionAdapter extends BaseQuickAdapter {

    private Context context;
    private Quiz quiz;

    public QuizOptionAdapter(Context context, Quiz quiz) {

        // The quiz must be non-null and have a question; its options list becomes the adapter's
        // data.
        super(R.layout.quiz_list_item_bettor, quiz.getQuestion().getOptions());//options

        this.context = context;

        this.quiz = quiz;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {

        Option option = (Option) item;

        bindOption(helper, option);
    }

    protected void bindOption(BaseViewHolder helper, Option option) {

        if (option != null) {
            // The label comes from OptionUtils for this row position, with "选项" appended.
            helper.setText(R.id.option, OptionUtils.getOptionName(context, helper.getAdapterPosition()) + "选项");
            int aggregatedBettorsCount = option.getAggregatedBettorsCount();

            helper.setText(R.id.count, aggregatedBettorsCount + "人");

            if (aggregatedBettorsCount != 0) {
                helper.setVisible(R.id.gridview, true);
                helper.setVisible(R.id.iv_be_first, false);

                // A new BettorGridAdapter is built on each bind from this option's bets. The row
                // position is passed so the "more" cell can report which option it belongs to.
                helper.setAdapter(R.id.gridview, new BettorGridAdapter(context, option.getInvolvedBets(), helper.getAdapterPosition()));
            } else {
                helper.setVisible(R.id.gridview, false);
                helper.setVisible(R.id.iv_be_first, true);

                // Only a quiz in progress shows the be-first image; for any other status it is
                // hidden again. A null status would throw on this string switch.
                switch (quiz.getStatus()) {
                    case "IN_PROGRESS":
                        // The first option uses image A and the second uses image B; any later
                        // option reuses image A.
                        switch (helper.getAdapterPosition()) {
                            case 0:
                                helper.getView(R.id.iv_be_first).setBackgroundResource(R.mipmap.guess_image_leader_a);
                                break;
                            case 1:
                                helper.getView(R.id.iv_be_first).setBackgroundResource(R.mipmap.guess_image_leader_b);
                                break;
                            default:
                                helper.getView(R.id.iv_be_first).setBackgroundResource(R.mipmap.guess_image_leader_a);
                                break;
                        }
                        break;
                    default:
                        helper.setVisible(R.id.iv_be_first, false);
                        break;
                }


            }

        }


    }


}
