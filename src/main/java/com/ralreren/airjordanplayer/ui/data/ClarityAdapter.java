/*
 * Turns a list of ClarityItem entries into list rows that show each label, with an image shown
 * only for paid entries. The first and last positions are rendered as hidden rows. The row at the
 * selected position, fixed at construction, is drawn in a highlight color while other rows keep
 * the title's original colors. Every row view is disabled.
 */
package com.ralreren.airjordanplayer.ui.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreren.airjordanplayer.ui.R;

import java.util.List;

public class ClarityAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClarityItem> mClartiyType;
	private LayoutInflater mInflater;
	/**
	 * Index of the highlighted entry, compared with the raw position in getView, so it counts the
	 * hidden first entry too.
	 */
	private int mCurrentSelectedPosition;
	/**
	 * Title colors captured from the first freshly inflated row and restored on unselected rows,
	 * so a recycled view that was highlighted goes back to normal.
	 */
	private ColorStateList mDefaultTextColors;
	
	public ClarityAdapter(Context context,
			List<ClarityItem> clartiyType, int currentSelect) {
		this.mContext = context;
		this.mClartiyType = clartiyType;
		this.mCurrentSelectedPosition = currentSelect;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mClartiyType.size();
	}

	@Override
	public Object getItem(int position) {
		return mClartiyType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clarity_list_item, null);
			if (mDefaultTextColors == null) {
				mDefaultTextColors = ((TextView) convertView.findViewById(R.id.clarity_item_title)).getTextColors();
			}
		}
		TextView clarityItem = (TextView) convertView.findViewById(R.id.clarity_item_title);
		ImageView image = (ImageView) convertView.findViewById(R.id.clarity_item_image);
		clarityItem.setText(mClartiyType.get(position).getClarityType());
		image.setVisibility(mClartiyType.get(position).isPayItem() ? View.VISIBLE : View.GONE);
		// The first and last entries are placeholders and stay hidden
		if (position == 0 || position == mClartiyType.size() -1) {
		    convertView.setVisibility(View.GONE);
		} else {
		    // With four entries, only positions 1 and 2 reach this branch.
		    convertView.setVisibility(View.VISIBLE);
		}
		convertView.setEnabled(false);
		if (position == mCurrentSelectedPosition) {
			clarityItem.setTextColor(mContext.getResources().getColor(R.color.letv_color_ffbc0c));
		} else if (mDefaultTextColors != null) {
			clarityItem.setTextColor(mDefaultTextColors);
		}
		return convertView;
	}
}
