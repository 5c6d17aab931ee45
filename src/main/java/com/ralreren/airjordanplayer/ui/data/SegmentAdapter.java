/*
 * Feeds a list of SegmentItem entries to a list as two kinds of row: date rows that show only the
 * item's date, and content rows that show its text and time of day. Each item's getDisplayType
 * picks the kind. getViewTypeCount declares two kinds, so the list passes getView only recycled
 * views built for the same kind. Each row keeps its TextViews in a holder stored as the view's
 * tag, so reused views are refilled without new lookups.
 */
package com.ralreren.airjordanplayer.ui.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreren.airjordanplayer.ui.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class SegmentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private List<SegmentItem> mSegmentItems;
	/**
	 * Both holders are overwritten on every getView call and carry no state from one row to the
	 * next.
	 */
	private ContentViewHolder mContentViewHolder = null;
	private DateViewHolder mDateViewHolder = null;
	private static final int TYPE_DATE = 0;
	private static final int TYPE_CONTENTE = 1;
	/**
	 * There are two row types, so getDisplayType must return 0 or 1.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_CONTENTE + 1;

	public SegmentAdapter(Context context,List<SegmentItem> segments) {
		this.mContext = context;
		mlayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSegmentItems = segments;
	}

	@Override
	public int getItemViewType(int position) {
		return mSegmentItems.get(position).getDisplayType();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mSegmentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mSegmentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SegmentItem item = mSegmentItems.get(position);
		// For a date of 7 March at 14:05, this gives "14:05" here and "03月07日" on the next line.
		String time = new SimpleDateFormat("HH:mm").format(item.getDate());
		String date = new SimpleDateFormat("MM月dd日").format(item.getDate());
		mContentViewHolder = new ContentViewHolder();
		mDateViewHolder = new DateViewHolder();
		int Type = getItemViewType(position);
		switch (Type) {
		case TYPE_DATE:
			// A new view gets a fresh holder filled from its layout, while a recycled view reuses
			// the holder in its tag, which has the right class because the view type is the same.
			if (convertView == null) {
				convertView = mlayoutInflater.inflate(R.layout.segment_list_item_date, null);
				mDateViewHolder.date = (TextView)convertView.findViewById(R.id.ctrl_segment_date_item);
				mDateViewHolder.date.setText(date);
				convertView.setTag(mDateViewHolder);
			} else {
				mDateViewHolder = (DateViewHolder) convertView.getTag();
				mDateViewHolder.date.setText(date);
			}
			break;
		case TYPE_CONTENTE:
			if (convertView == null) {
				convertView = mlayoutInflater.inflate(R.layout.segment_list_item_contents,null);
				mContentViewHolder.content = (TextView)convertView.findViewById(R.id.ctrl_segment_content);
				mContentViewHolder.time = (TextView)convertView.findViewById(R.id.ctrl_segment_time);
				mContentViewHolder.content.setText(item.getContent());
				mContentViewHolder.time.setText(time);
				convertView.setTag(mContentViewHolder);
			} else {
				mContentViewHolder = (ContentViewHolder) convertView.getTag();
				mContentViewHolder.content.setText(item.getContent());
				mContentViewHolder.time.setText(time);
			}
			break;
		}
		return convertView;
	}

	public class DateViewHolder {
		public TextView date;
	}

	public class ContentViewHolder {
		public TextView content;
		public TextView time;
	}

}
