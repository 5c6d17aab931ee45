/*
 * Feeds a ListView with race entries shown in the video row layout. Each row is filled through
 * CompertitionItemBinder.bindVideo, and its overlay is wired to open RaceDetailActivity. setData
 * clears the old list and swaps in the entity's content list, appendData adds to the held list,
 * and both then notify the view.
 */
package com.ralreren.albatross.adapter.compertition;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.race.RaceDetailActivity;
import com.ralreren.albatross.entity.compertition.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class CompertitionMoreVideoAdapter extends BaseAdapter {
	private String logTag = this.getClass().getName();
	private final Context context;
	/**
	 * After setData with an entity this is the entity's own content list, so appendData changes
	 * that list too.
	 */
	private List<RaceDetailEntity> items;
	private LayoutInflater inflater;

	public CompertitionMoreVideoAdapter(Context context) {
		this.context = context;
		items = new ArrayList<RaceDetailEntity>();
		inflater = LayoutInflater.from(context);
		// 给items设置数据
		setData(null);
	}

	// 设置数据
	public void setData(ContentMoreMatchEntity entity) {
		// The clear runs on the list held before the swap, which after an earlier setData is the
		// previous entity's content list.
		items.clear();
		if (null != entity) {
			items = entity.getContent();
		}
		notifyDataSetChanged();
	}

	// 追加数据
	public void appendData(ContentMoreMatchEntity entity) {
		if (null != entity) {
			items.addAll(entity.getContent());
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

	// 绑定数据
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If inflation fails, the null convertView is returned for that row.
		if (convertView == null) {
			try {
				convertView = inflater
						.inflate(R.layout.comp_match_list_video_item, parent, false);
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}
		}
		try {
			// 绑定点击事件
			bindOverlayClick(convertView, position);

			// 绑定数据
			CompertitionItemBinder.bindVideo(convertView, (RaceDetailEntity) getItem(position));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The listener is replaced on every getView call and reads items at click time by the captured
	 * position.
	 */
	private void bindOverlayClick(View convertView, final int position) {
		ViewFinder.find(convertView, R.id.match_item_overlay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent intent = new Intent(context,
									RaceDetailActivity.class);

							// The intent is started only when the entry exists. The id goes in as
							// its toString under key_episodeid, and any exception from the lookup
							// or the start is printed instead of thrown.
							if (null != items && null != items.get(position)) {
								intent.putExtra("key_episodeid",
										items.get(position).getId().toString());
								Log.i(logTag,
										"点播模块ID号" + items.get(position).getId());
								context.startActivity(intent);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
