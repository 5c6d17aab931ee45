/*
 * Feeds a sticky-header list with match rows grouped by the day each match starts. replaceData,
 * appendData and prependData change the match list, and each then rebuilds two parallel arrays,
 * the start index of each day group and its day key, before notifying the list. getHeaderId and
 * getSectionForPosition both turn a row position into a group index from those arrays, so rows of
 * one day share one header. getHeaderView formats that header's text from the row's start time.
 * Each row is bound by MatchCardBinder, and its click targets open the match or pass it to the
 * reminder handler.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.match.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MatchAllAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

	private final Context context;
	private List<MatchDetailEntity> matches;
	private LayoutInflater inflater;
	/**
	 * Start row of each day group, in ascending order; sectionTitles holds the same group's day
	 * key at the same index, and both are rebuilt together by updateSections.
	 */
	private int[] sectionPositions;
	private String[] sectionTitles;

	public MatchAllAdapter(Context context) {
		this.context = context;
		matches = new ArrayList<MatchDetailEntity>();
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Adopts the entity's content list itself as the backing list, so later appendData and
	 * prependData calls grow that same list; with null the current list is only emptied.
	 */
	public void replaceData(ContentMoreMatchEntity matchEntity){
		matches.clear();
		if(matchEntity!=null){
			matches = matchEntity.getContent();
		}
		updateSections();
		notifyDataSetChanged();
	}
	
	public void appendData(ContentMoreMatchEntity matchEntity){
		if(matchEntity!=null){
			matches.addAll(matchEntity.getContent());	
			updateSections();
			notifyDataSetChanged();			
		}
	}
	
	/**
	 * Reverses the incoming list in place and inserts it at the front, so its last element becomes
	 * row 0; e.g. incoming [C, D] ahead of [E] gives [D, C, E].
	 */
	public void prependData(ContentMoreMatchEntity matchEntity){
		if(matchEntity!=null){
			List<MatchDetailEntity> olds = matchEntity.getContent();
			Collections.reverse(olds);
			matches.addAll(0, olds);
			updateSections();
			notifyDataSetChanged();			
		}
	}
	
	private void updateSections(){
		sectionPositions = computeSectionPositions();
		sectionTitles = computeSectionTitles(sectionPositions);
	}
	
	// compute header positions
	private int[] computeSectionPositions(){
		// Records only the first index of each distinct day key, keyed by the day's millisecond
		// value as a string; e.g. days A, A, B, C, C give [0, 2, 3]. A day that reappears after
		// another day starts no new group, because its key is already in the map.
		Map<String, Integer> lastIndexs = new HashMap<String, Integer>();
		List<Integer> secPoss = new ArrayList<Integer>();
        for(int i=0; i<matches.size(); i++) {
        	String date = String.valueOf(DateUtils2.parseDayMillis(matches.get(i).getStartTime()));
        	if (!lastIndexs.containsKey(date)) {
        		lastIndexs.put(date, i);
        		secPoss.add(i);
        	}
        }
		int[] sections = new int[secPoss.size()];
        for (int i=0; i<sections.length; i++) {
        	sections[i] = secPoss.get(i);
        }
        return sections;
	}
	
	//compute header Titles
	private String[] computeSectionTitles(int[] sectionPositions){
		// Each title is the day key of the group's first row, the same value
		// computeSectionPositions used, so getSections returns these numeric strings rather than
		// formatted dates.
		String[] titles = new String[sectionPositions.length];
        for (int i=0; i<titles.length; i++) {
        	titles[i] = String.valueOf(DateUtils2.parseDayMillis(matches.get(sectionPositions[i]).getStartTime()));
        }
        return titles;
	}


	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// With no groups every section maps to row 0; otherwise out-of-range indexes are clamped
		// to the first or last group.
		if (sectionPositions == null || sectionPositions.length == 0) {
			return 0;
		} else {
	        if (sectionIndex >= sectionPositions.length) {
	            sectionIndex = sectionPositions.length - 1;
	        } else if (sectionIndex < 0) {
	            sectionIndex = 0;
	        }
	        return sectionPositions[sectionIndex];
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sectionPositions == null || sectionPositions.length == 0) {
			return 0;
		} else {
	        // Returns the last group whose start is at or below position; with starts [0, 2, 3],
	        // position 2 stops at i = 2 (2 < 3) and returns 1, and any position from 3 up returns
	        // 2.
	        for (int i = 0; i < sectionPositions.length; i++) {
	            if (position < sectionPositions[i]) {
	                return i - 1;
	            }
	        }
	        return sectionPositions.length - 1;
		}
	}
	
	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			// Reuses the recycled view when one is given; any exception from inflating or binding
			// is printed, and the view is returned as it stands.
			if (view == null) {
				view = inflater.inflate(R.layout.match_main_list_item_match, parent, false);
			}
			MatchCardBinder.bindMatchDetail(context, view, (MatchDetailEntity) getItem(position));
			bindClickListeners(view, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * The listeners capture position and read matches only when clicked, so they act on whichever
	 * entity holds that index at that moment. The live area and the card body both open the match
	 * by id, and the subscribe area passes the entity to MatchCardBinder.onRemindClick.
	 */
	private void bindClickListeners(View view, final int position) {
		ViewHolderUtils.findView(view, R.id.layout_live).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (matches == null) {
							return;
						}

						MatchDetailEntity matchDetailEntity = matches.get(position);
						if(matchDetailEntity == null) {
							return;
						}

						ActivityNavigator.goToMatch(context,matchDetailEntity.getId());
					}
				});

		ViewHolderUtils.findView(view, R.id.layout_subscribe).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (matches == null) {
							return;
						}

						MatchDetailEntity matchDetailEntity = matches.get(position);
						if(matchDetailEntity == null) {
							return;
						}
						
						MatchCardBinder.onRemindClick(context, matchDetailEntity);

					}
				});
		ViewHolderUtils.findView(view, R.id.layout_comp_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (matches == null) {
							return;
						}

						MatchDetailEntity matchDetailEntity = matches.get(position);
						if(matchDetailEntity == null) {
							return;
						}
						ActivityNavigator.goToMatch(context,matchDetailEntity.getId());
					}
				});
		
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
	    View view = convertView;
	    try{
		    if (view == null) {
				view = inflater.inflate(R.layout.match_all_list_header_item, parent, false);
		    }
		    // Header text is formatted from the start time of the row at position, and any
		    // exception here is dropped without logging.
		    String headTitle = String.valueOf(DateUtils2.formatDateWithWeekday(matches.get(position).getStartTime()));
			TextView tvType = (TextView) ViewHolderUtils.findView(view, R.id.tv_type);
			tvType.setText(headTitle);
	    } catch (Exception e) {}
	    
	    return view;
	    
		
	}

	@Override
	public long getHeaderId(int position) {
		// The group index doubles as the header id, so adjacent rows of one day share a header,
		// and a new header begins where the next group starts.
		return getSectionForPosition(position);
	}

}
