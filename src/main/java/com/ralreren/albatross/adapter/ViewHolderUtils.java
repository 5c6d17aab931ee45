/*
 * Caches child views in a SparseArray stored as the row view's tag, so findViewById runs once per
 * id per row. The row's tag must hold nothing else.
 */
package com.ralreren.albatross.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {

    public static <T extends View> T findView(View parent, int id) {
        SparseArray<View> holder = (SparseArray<View>) parent.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            parent.setTag(holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            holder.put(id, view);
        }
        return (T) view;
    }
}
