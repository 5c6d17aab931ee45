/*
 * Shows saved search keywords and lets the user delete them one at a time. The keywords are read
 * from the XDbManager store as SearchHistoryItem records and listed in reverse of the order the
 * store returns them. loadHistory refills the list from the store and calls the
 * HistoryEmptyListener when nothing is stored; updateItems instead takes a list from the caller.
 * In delete mode each row shows a delete icon that opens a confirmation dialog. Confirming deletes
 * the record by its keyword and reloads from the store, so the list and the empty callback follow
 * the stored data.
 */
package com.ralreren.albatross.adapter.serach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.search.SearchHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索历史
 */
public class SearchHistoryAdapter extends BaseAdapter {
    protected Context context;
    protected List<String> items;
    protected LayoutInflater inflater;
    /**
     * When true, getView shows each row's delete icon; setDeleteMode redraws every row after
     * changing it.
     */
    protected boolean deleteMode;
    XDbManager historyDatabase;
    /**
     * Holds the keyword of the row bound most recently and is overwritten on every getView call.
     */
    String currentText;
    HistoryEmptyListener listener;

    public SearchHistoryAdapter(Context context, HistoryEmptyListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        historyDatabase = XDbManager.getInstance();
    }

    public void updateItems(List<String> newItems) {
        items.clear();
        // The caller's list is reversed in place before copying, so the caller sees its own list
        // reversed afterwards.
        Collections.reverse(newItems);
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void loadHistory() {
        // The list is cleared first, so an empty store both empties the list and fires onEmpty.
        items.clear();
        List<String> names = new ArrayList<>();
        List<SearchHistoryItem> searchHistoryItems = historyDatabase.findAll(SearchHistoryItem.class);
        if (searchHistoryItems != null && searchHistoryItems.size() > 0) {
            for (SearchHistoryItem item : searchHistoryItems) {
                names.add(item.getName());
            }
            // Reversed so the records show in the opposite order to findAll's result, matching the
            // order updateItems produces.
            Collections.reverse(names);
            items.addAll(names);
        } else {
            listener.onEmpty();
        }
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public String getKeyword(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getKeyword(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids don't identify rows.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HistoryViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quiz_search_user_item, parent, false);
            viewHolder = new HistoryViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_search_name);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.search_history_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }
        currentText = getKeyword(position);
        viewHolder.textView.setText(currentText);
        if (deleteMode) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        // A new listener is set on each bind because the row may be recycled for another position;
        // it reads the keyword by position when tapped.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHistoryItem(getKeyword(position));
            }
        });

        return convertView;
    }

    private void deleteHistoryItem(final String keyword) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.tips));
        dialog.setContent(context.getString(R.string.quiz_delete_item_content));
        dialog.setOkText(context.getString(R.string.address_delete_sure));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The keyword itself is passed as the record id. Reloading afterwards redraws the
                // list and fires onEmpty if that was the last record.
                historyDatabase.deleteById(SearchHistoryItem.class, keyword);
                loadHistory();
                dialog.dismiss();
            }

            // Cancelling leaves the store and the list unchanged.
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private class HistoryViewHolder {
        TextView textView;
        ImageView deleteButton;
    }

    /**
     * loadHistory calls this whenever the store returns null or no records.
     */
    public interface HistoryEmptyListener {
        public void onEmpty();
    }
}
