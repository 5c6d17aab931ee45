/*
 * Lists a quiz's events as title rows (view type 0) and selectable rows (view type 1), and lets
 * the user pick one event whose end time has not passed. The constructor preselects the first
 * still-open event. Each bind colors the row and its checkbox from the end time and from
 * selectedPosition. A click on an open row moves the selection, hands that event's question
 * prototypes to the hosting QuizTempletActivity and redraws the list, and getSelectedEvent reads
 * the same selectedPosition.
 */
package com.ralreren.albatross.adapter.quiz.create;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizTempletActivity;
import com.ralreren.albatross.entity.quiz.Event;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.List;

/**
 * 竞猜创建之赛程
 */
public class EventAdapter extends BaseMultiItemQuickAdapter {
    private Context context;
    /**
     * Row count captured once in the constructor; it is used only to decide which row hides its
     * divider.
     */
    private int itemCount;
    /**
     * Adapter position of the chosen event, or -1 while none is chosen.
     */
    private int selectedPosition = -1;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every row is cast to Event, so the data list must hold only Event objects.
        convertEvent(helper, (Event) item);
    }

    public EventAdapter(Context context, List<Event> data) {
        super(data);
        addItemType(0, R.layout.quiz_create_templet_item_title);
        addItemType(1, R.layout.quiz_create_templet_item);

        this.context = context;
        itemCount = data.size();

        // The scan starts at index 1, skipping the first entry; e.g. end times [title, past,
        // future, future] give selectedPosition 2, and if no entry qualifies the value stays -1.
        for (int i = 1; i < itemCount; i++) {
            if (data.get(i).getEndTime() != null && !DateUtils2.isPast(data.get(i).getEndTime())) {
                selectedPosition = i;
                break;
            }
        }
    }

    protected void convertEvent(final BaseViewHolder helper, final Event item) {
        if (item == null) {
            return;
        }
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.title, item.getName());
                break;
            case 1:
                helper.setText(R.id.name, item.getName());
                // A null end time counts as closed, the same as a past one: the text is dimmed and
                // the checkbox stays unchecked and faded to 0.2 alpha.
                if (item.getEndTime() != null && !DateUtils2.isPast(item.getEndTime())) {
                    ((TextView) helper.getView(R.id.name)).setTextColor(
                            ContextCompat.getColor(context, R.color.text_item_title));
                    //如果是上次选中的，显示选中，否则未选中
                    if (selectedPosition == helper.getAdapterPosition()) {
                        helper.setBackgroundRes(R.id.checkbox, R.mipmap.guess_ic_pre);
                    } else {
                        helper.setBackgroundRes(R.id.checkbox, R.mipmap.guess_ic_nor);
                    }
                    helper.setAlpha(R.id.checkbox, 1.0f);
                } else {
                    ((TextView) helper.getView(R.id.name)).setTextColor(
                            ContextCompat.getColor(context, R.color.text_item_title_disable));
                    helper.setBackgroundRes(R.id.checkbox, R.mipmap.guess_ic_nor);
                    helper.setAlpha(R.id.checkbox, 0.2f);
                }

                helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This repeats the open/closed test used when binding, so tapping a faded
                        // row only shows a toast and leaves the selection alone.
                        if (item.getEndTime() == null || DateUtils2.isPast(item.getEndTime())) {
                            ToastUtils.show(context, R.string.event_expired);
                            return;
                        }
                        if (selectedPosition != helper.getAdapterPosition()) {
                            selectedPosition = helper.getAdapterPosition();
                            ((QuizTempletActivity) context).showQuestions(item.getQuestionPrototypes());
                            // Redraws every row so the previously selected row switches back to
                            // the unchecked image.
                            notifyDataSetChanged();
                        }
                    }
                });
                // Every row shows its divider except the one at itemCount - 1, the last row at
                // construction time.
                if (helper.getAdapterPosition() != itemCount - 1) {
                    helper.setVisible(R.id.divide, true);
                } else {
                    helper.setVisible(R.id.divide, false);
                }
                break;
        }
    }

    public Event getSelectedEvent() {
        // Returns null while nothing is selected; otherwise it reads the current data list at the
        // stored position.
        if (selectedPosition < 0) {
            return null;
        }
        return (Event) getData().get(selectedPosition);
    }
}
