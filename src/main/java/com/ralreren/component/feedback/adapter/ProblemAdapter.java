/*
 * Shows problem types as a multi-choice grid of check boxes. Checked types are kept in a list that
 * the hosting FeedbackActivity reads directly to enable the submit button and build the feedType
 * parameter. Each tap toggles one type and asks the activity to re-check the button, so the
 * context passed in must be that activity.
 */
package com.ralreren.component.feedback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreren.component.feedback.R;
import com.ralreren.component.feedback.activity.FeedbackActivity;
import com.ralreren.component.feedback.model.FeedbackType;

import java.util.ArrayList;
import java.util.List;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ProblemViewHolder> {

    private List<FeedbackType> problems;
    /**
     * Holds the chosen items themselves in the order they were checked, which is the order their
     * ids are sent.
     */
    private List<FeedbackType> selectedProblems;
    private Context context;

    public ProblemAdapter(Context context, List<FeedbackType> problems) {
        this.problems = problems;
        this.context = context;
        this.selectedProblems = new ArrayList<>();
    }

    @Override
    public ProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_item_problem, parent, false);
        return new ProblemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProblemViewHolder holder, int pos) {
        FeedbackType problem = problems.get(pos);
        holder.nameView.setText(problem.getName());
        // Membership is checked with List.contains, so it follows FeedbackType equality rather
        // than position.
        if (!selectedProblems.contains(problem)) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }

        // A new listener per bind keeps taps on a recycled holder tied to the row it now shows.
        ProblemClickListener listener = new ProblemClickListener(pos);
        holder.checkBox.setOnClickListener(listener);
        holder.rootLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return problems.size();
    }

    /**
     * Returns the live list, not a copy, so the activity always sees the current selection.
     */
    public List<FeedbackType> getSelectedProblems() {
        return selectedProblems;
    }

    class ProblemViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        RelativeLayout rootLayout;
        ProblemViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.feedback_checkbox);
            nameView = (TextView) view.findViewById(R.id.feedback_name);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        }
    }

    private class ProblemClickListener implements View.OnClickListener {
        private int position;

        private ProblemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            FeedbackType problem = problems.get(position);
            // Toggles: the first tap adds the type and a second removes it, so the list holds no
            // duplicates.
            if (!selectedProblems.contains(problem)) {
                selectedProblems.add(problem);
            } else {
                selectedProblems.remove(problem);
            }
            // Only this row is rebound, then the activity updates the submit button, which turns
            // off once the last type is unchecked while the description is blank.
            notifyItemChanged(position);
            ((FeedbackActivity) context).updateSubmitButton();
        }
    }
}
