/*
 * Shows teaching news entries two per row. setItems and appendItems pack the incoming
 * TeachingMainEntity list into TeachingEntityPair rows. A leftover last entity, decided by
 * NetworkUtils2.isOdd, gets a row with a null second half. getView inflates one row layout, lets
 * MatchCardBinder fill both halves, then wires the left and right halves to open their entity by
 * news type. The keyword from the latest setItems call is passed on to the article, album and
 * video screens.
 */
package com.ralreren.albatross.adapter.teaching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.adapter.match.MatchCardBinder;
import com.ralreren.albatross.entity.teaching.TeachingMainEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

public class TeachingMainAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Holds TeachingEntityPair rows, not single entities; getView and the click wiring cast each
     * element to that type.
     */
    private ArrayList<Object> items;
    /**
     * Search keyword handed to the detail screens; only setItems changes it.
     */
    private String keyword = "";

    /**
     * These values are compared with each entity's news type in openByType. TYPE_UNKNOWN, or any
     * value outside 0 to 3, matches no branch, so such items do nothing when tapped.
     */
    private final int TYPE_ARTICLE = 0;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_ALBUM = 2;
    private final int TYPE_TOPIC = 3;
    private final int TYPE_UNKNOWN = 4;


    public TeachingMainAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<TeachingMainEntity> items, String keyword) {
        this.keyword = keyword;
        // A null list keeps the old rows but still notifies, while an empty list clears them.
        if (items != null) {
            this.items.clear();
            int size = items.size();
            if (size > 0) {
                if (size != 1) {
                    // Stepping by two while i < size - 1 pairs indices (0,1), (2,3) and so on. For
                    // size 5 that gives two rows and leaves index 4 over.
                    for (int i=0;i<size-1;i+=2){
                        TeachingEntityPair teachingEntityPair=new TeachingEntityPair(items.get(i),items.get(i+1));
                        this.items.add(teachingEntityPair);
                    }
                    // The entity at size - 1 gets its own row with a null second half when
                    // NetworkUtils2.isOdd(size - 1) is false; for size 5 the check is on 4.
                    if (!NetworkUtils2.isOdd(size-1)){
                        TeachingEntityPair teachingEntityPair=new TeachingEntityPair(items.get(size-1),null);
                        this.items.add(teachingEntityPair);
                    }
                } else {
                    // Size 1 cannot enter the loop, so its single entity becomes one half-filled
                    // row.
                    TeachingEntityPair teachingEntityPair=new TeachingEntityPair(items.get(0),null);
                    this.items.add(teachingEntityPair);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Pairs only within the new batch and adds after the existing rows, so a half-filled row from
     * an earlier batch stays half-filled and the first new entity starts a fresh row.
     */
    public void appendItems(List<TeachingMainEntity> items) {
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                if (size != 1) {
                    for (int i=0;i<size-1;i+=2){
                        TeachingEntityPair teachingEntityPair=new TeachingEntityPair(items.get(i),items.get(i+1));
                        this.items.add(teachingEntityPair);
                    }
                    if (!NetworkUtils2.isOdd(size-1)){
                        TeachingEntityPair teachingEntityPair=new TeachingEntityPair(items.get(size-1),null);
                        this.items.add(teachingEntityPair);
                    }
                } else {
                    TeachingEntityPair teachingEntityPair=new TeachingEntityPair(items.get(0),null);
                    this.items.add(teachingEntityPair);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids shift whenever rows are added before a position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused as they are; binding and click wiring both run on every call, so a
        // reused view shows and opens the current pair.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teach_main_list_item, parent, false);
        }


        bindItem(convertView, position);
        bindClickListeners(convertView, position);

        return convertView;
    }

    private void bindItem(View convertView, int position) {
        MatchCardBinder.bindTeachingPair(this.context, convertView, (TeachingEntityPair) getItem(position));
    }

    private void bindClickListeners(View convertView, final int position) {
        // The pair is captured at bind time, so a tap opens the entity the row showed when it was
        // last bound.
        final TeachingEntityPair pair = (TeachingEntityPair) getItem(position);
        ViewHolderUtils.findView(convertView, R.id.layout_item_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openByType(pair.second.getNews_type(), pair.second.getId());
            }
        });
        ViewHolderUtils.findView(convertView, R.id.layout_item_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openByType(pair.first.getNews_type(), pair.first.getId());
            }
        });
    }

    private void openByType(int type, String id) {
        switch (type) {
            case TYPE_ARTICLE:
                ActivityNavigator.goToNewsRichText(context, id, keyword);
                break;
            case TYPE_ALBUM:
                ActivityNavigator.goToNewsImageText(context, id, keyword);
                break;
            // Topic items open the image set without the keyword; the other three types pass it
            // along.
            case TYPE_TOPIC:
                ActivityNavigator.goToImageSet(context, id);
                break;
            case TYPE_VIDEO:
                ActivityNavigator.goToNewsVideo(context, id, keyword);
                break;
        }
    }
}
