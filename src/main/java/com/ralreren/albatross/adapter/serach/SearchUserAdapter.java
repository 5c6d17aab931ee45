/*
 * Shows user search results as a plain list of nicknames, using the same row layout as the search
 * history list and filling only its name text. updateList replaces the whole list and redraws.
 * getView recycles rows through a holder kept in the view's tag.
 */
package com.ralreren.albatross.adapter.serach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.search.SearchUserEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    protected Context context;
    protected List<SearchUserEntity> entities;
    protected LayoutInflater inflater;

    public SearchUserAdapter(Context context) {
        this.context = context;
        entities = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is replaced, not appended to. newEntities must not be null, since ArrayList.addAll
     * throws on a null collection.
     */
    public void updateList(List<SearchUserEntity> newEntities) {
        if (entities != null) {
            entities.clear();
        }
        entities.addAll(newEntities);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    public SearchUserEntity getEntity(int position) {
        return entities.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A holder is made only when a new row is inflated and is stored as the view's tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quiz_search_user_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_search_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SearchUserEntity entity = getEntity(position);
        viewHolder.nameView.setText(entity.getNickname());

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
    }
}
