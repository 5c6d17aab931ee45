// Stand-in for the yqritc RecyclerView-FlexibleDivider VerticalDividerItemDecoration: a vertical
// line to the right of each item of a horizontal list.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {
    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder, false);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
