/*
 * Shows contact options as a single-choice grid of check boxes. The selected row index is kept in
 * the adapter; a tap on a new row moves the selection, rebinds every row and tells the hosting
 * FeedbackActivity which option was picked, so the context passed in must be that activity.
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
import com.ralreren.component.feedback.model.FeedbackContact;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private List<FeedbackContact> contacts;
    private Context context;
    /**
     * -1 means no option chosen yet, the only state in which no box is checked.
     */
    private int selectedPosition = -1;

    public ContactAdapter(Context context, List<FeedbackContact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int pos) {
        holder.nameView.setText(contacts.get(pos).getName());
        // Set in both branches because recycled holders keep the checked state of the row they
        // showed before.
        if (selectedPosition != pos) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }

        // Binding a new listener with the current position keeps taps on a recycled holder tied to
        // the row it now shows; both the box and the whole row react.
        ContactClickListener listener = new ContactClickListener(pos);
        holder.checkBox.setOnClickListener(listener);
        holder.rootLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        RelativeLayout rootLayout;
        ContactViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.feedback_checkbox);
            nameView = (TextView) view.findViewById(R.id.feedback_name);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        }
    }

    private class ContactClickListener implements View.OnClickListener {
        private int position;
        private ContactClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tapping the selected row again does nothing, so a choice can be changed but not
            // cleared.
            if (selectedPosition != position) {
                selectedPosition = position;
                // All rows are rebound so the old row unchecks as the new one checks, then the
                // activity sets contactType and the keyboard.
                notifyDataSetChanged();
                ((FeedbackActivity) context).onContactTypeSelected(contacts.get(position));
            }
        }
    }
}
