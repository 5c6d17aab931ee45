/*
 * Lists match video items and opens the match detail screen for the tapped one. The list is filled
 * from a ContentMoreMatchEntity's content through replaceItems or appendItems. getView inflates a
 * single row layout, attaches the click handler and then binds the match through MatchCardBinder.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.match.MatchDetailActivity;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.match.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MatchMoreVideoAdapter extends BaseAdapter {

    private List<MatchDetailEntity> items;
    private final Context context;
    private LayoutInflater inflater;
    private String tag = this.getClass().getName();

    public MatchMoreVideoAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        replaceItems(null);
    }

    public void replaceItems(ContentMoreMatchEntity moreMatchEntity) {
        items.clear();
        // The previous list is cleared first. The entity's content list object then becomes the
        // backing list, so later appends add into that list.
        if (moreMatchEntity != null)
            items = moreMatchEntity.getContent();
        notifyDataSetChanged();
    }

    public void appendItems(ContentMoreMatchEntity moreMatchEntity) {
        if (moreMatchEntity != null) {
            // A null entity changes nothing but still redraws.
            items.addAll(moreMatchEntity.getContent());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.match_more_list_video_item, parent, false);
            }
            // The listener is attached before binding, so it stays in place even if binding the
            // card throws.
            bindClickListener(view, position);
            MatchCardBinder.bindMatchDetail(context, view, (MatchDetailEntity) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void bindClickListener(View convertView, final int position) {
        ViewHolderUtils.findView(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent intent = new Intent(context, MatchDetailActivity.class);
                    // The item is looked up at click time through the captured position. Its id is
                    // sent as a string in the key_episodeid extra before the activity starts.
                    if (items != null && items.get(position) != null) {
                        intent.putExtra("key_episodeid", items.get(position).getId().toString());
                        Log.i(tag, "点播模块ID号" + items.get(position).getId());
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
