/*
 * Shows teaching entities two per row. setItems replaces the rows and appendItems adds more, and
 * both group the incoming entities into left/right TeachingPair rows. getView inflates the row
 * layout when no row is reused, hands the pair to CompertitionItemBinder to fill it, then wires
 * each half to open its entity's album through RaceRouter. Rows are rebuilt from scratch on every
 * call, so no holder or tag is kept on the view.
 */
package com.ralreren.albatross.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.compertition.CompertitionItemBinder;
import com.ralreren.albatross.entity.learn.TeachingEntity;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.ShareEnvUtils;
import com.ralreren.albatross.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter used to display learning items two per row.
 */
public class LearningMainAdapter extends BaseAdapter{

    private Context context;
    /**
     * Holds TeachingPair rows, not raw entities, so getCount is the number of rows, roughly half
     * the entity count.
     */
    private ArrayList<Object> items;
    private LayoutInflater inflater;

    public LearningMainAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears all rows, rebuilds them from the list and refreshes; null or empty input leaves the
     * list empty.
     */
    public void setItems(List<TeachingEntity> teachingEntities) {
        items.clear();
        if (teachingEntities != null) {
            int size = teachingEntities.size();
            if (size > 0) {
                // A single entity becomes one row with an empty right side and skips the pairing
                // loop.
                if (size == 1) {
                    TeachingPair pair = new TeachingPair(teachingEntities.get(0), null);
                    items.add(pair);
                } else {
                    // group entities into left/right pairs; a trailing odd one gets an empty right side
                    for (int i = 0; i + 1 < size; i+=2) {
                        TeachingPair pair = new TeachingPair(teachingEntities.get(i), teachingEntities.get(i+1));
                        items.add(pair);
                    }
                    // The trailing single row is added only when ShareEnvUtils.isOdd(size - 1)
                    // returns false. For 5 entities the loop builds (0,1) and (2,3) and leaves
                    // index 4 unpaired; for 4 entities the loop already uses every index.
                    if(!ShareEnvUtils.isOdd(size - 1)) {
                        TeachingPair pair = new TeachingPair(teachingEntities.get(size-1), null);
                        items.add(pair);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same grouping as setItems but keeps the existing rows. Appended entities are paired
     * only among themselves, so a half-empty last row from an earlier call is never filled.
     */
    public void appendItems(List<TeachingEntity> teachingEntities) {
        if (teachingEntities != null) {
            int size = teachingEntities.size();
            if (size > 0) {
                if (size == 1) {
                    TeachingPair pair = new TeachingPair(teachingEntities.get(0), null);
                    items.add(pair);
                } else {
                    for (int i = 0; i + 1 < size; i+=2) {
                        TeachingPair pair = new TeachingPair(teachingEntities.get(i), teachingEntities.get(i+1));
                        items.add(pair);
                    }
                    if(!ShareEnvUtils.isOdd(size - 1)) {
                        TeachingPair pair = new TeachingPair(teachingEntities.get(size-1), null);
                        items.add(pair);
                    }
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.learn_main_list_item, parent, false);
        }

        // Binding and listeners are applied on every call, including for reused rows, so a
        // recycled row never keeps the previous position's data or click targets.
        bindRow(convertView, position);
        bindClickListeners(convertView, position);

        return convertView;
    }

    /**
     * CompertitionItemBinder gets the whole pair and fills both halves of the row.
     */
    private void bindRow(View row, int position) {
        final TeachingPair teachingItem = (TeachingPair) getItem(position);
        CompertitionItemBinder.bind(context, row, teachingItem);
    }

    /**
     * Each listener captures the pair that is bound at this position and reads its album id only
     * when the view is clicked.
     */
    private void bindClickListeners(View row,final int position) {
        final TeachingPair teachingItem = (TeachingPair) getItem(position);
        ViewFinder.find(row, R.id.layout_item_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaceRouter.openTeachingAlbum(context, teachingItem.right.getAlbumId());
            }
        });

        ViewFinder.find(row, R.id.layout_item_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaceRouter.openTeachingAlbum(context, teachingItem.left.getAlbumId());
            }
        });
    }
}
