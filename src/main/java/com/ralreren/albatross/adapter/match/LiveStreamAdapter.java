/*
 * Shows each live stream as a single text row and highlights the row whose position equals the
 * selected index. setSelectedIndex moves that index and redraws every row, so the earlier
 * highlight is cleared.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.match.LiveStreamEntity;

import java.util.List;

public class LiveStreamAdapter extends LayoutBindingAdapter<LiveStreamEntity> {
    private final String unstartStatus = "UNSTART";
    private final String endStatus = "END";
    /**
     * Starts at 0, so the first stream is highlighted until a caller selects another.
     */
    private int selectedIndex = 0;

    public LiveStreamAdapter(Context context, List<LiveStreamEntity> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutRes(int position) {
        return R.layout.liveing_stream_list_item;
    }

    @Override
    protected void bindView(View convertView, int position) {
        LiveStreamEntity liveStream = getItem(position);
        TextView live_streams_name = (TextView) ViewHolderUtils.findView(convertView, R.id.live_streams_name);
        // An empty or null stream name falls back to the fixed label meaning video live.
        if (TextUtils.isEmpty(liveStream.getLiveName())) {
            live_streams_name.setText("视频直播");
        } else {
            live_streams_name.setText(liveStream.getLiveName());
        }
        // Both branches set the text color and the background, because a recycled row must not
        // keep the highlight of the position it showed before.
        if (selectedIndex == position) {
            live_streams_name.setTextColor(Color.parseColor("#ffffff"));
            live_streams_name.setBackgroundResource(R.drawable.match_detail_record_pre);
        } else {
            live_streams_name.setTextColor(Color.parseColor("#999999"));
            live_streams_name.setBackgroundResource(R.drawable.match_detail_record_nor);
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }
}
