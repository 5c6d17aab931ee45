package com.ralreren.albatross.custom.tags;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes the views of a {@link TagFlowLayout} from a {@link TagData}, one per name, and keeps which
 * one is selected (at most one).
 */
public abstract class TagAdapter<T> {

    private final TagData tagData;
    private int selectedPosition = -1;
    private TagFlowLayout layout;

    public TagAdapter(TagData tagData) {
        this.tagData = tagData;
    }

    public abstract View getView(FlowLayout parent, int position, TagData tagData);

    public TagData getTagData() {
        return tagData;
    }

    public int getCount() {
        return tagData.getNames() == null ? 0 : tagData.getNames().size();
    }

    /** Selects the tag, or clears the selection when it is the one already selected. */
    public void select(int position) {
        selectedPosition = selectedPosition == position ? -1 : position;
        notifyDataChanged();
    }

    /** -1 when none is selected. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Set<Integer> getSelection() {
        Set<Integer> selection = new HashSet<>();
        if (selectedPosition != -1) {
            selection.add(selectedPosition);
        }
        return selection;
    }

    /** Rebuilds the layout's views from the data. */
    public void notifyDataChanged() {
        if (layout != null) {
            layout.rebuild();
        }
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
