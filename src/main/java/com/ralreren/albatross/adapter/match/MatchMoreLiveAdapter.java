/*
 * Feeds a plain list of match cards, without day headers, from ContentMoreMatchEntity pages.
 * replaceData takes over a page's list and appendData adds later pages, each followed by a notify.
 * getView inflates or reuses a match card, binds it with MatchCardBinder and attaches click
 * targets that open the match or pass it to MatchCardBinder.onRemindClick.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.match.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MatchMoreLiveAdapter extends BaseAdapter {

	private final Context context;
	private List<MatchDetailEntity> matches;
	private LayoutInflater inflater;

	public MatchMoreLiveAdapter(Context context) {
		this.context = context;
		matches = new ArrayList<MatchDetailEntity>();
		inflater = LayoutInflater.from(context);
		// Starts from an emptied list with an initial notify, before any page is loaded.
		replaceData(null);
	}
	
	public void replaceData(ContentMoreMatchEntity matchEntity){
		matches.clear();
		if(matchEntity!=null){
			// Takes the entity's content list itself as the backing list, so appendData later
			// grows that same list.
			matches = matchEntity.getContent();
		}
		notifyDataSetChanged();
	}
	
	public void appendData(ContentMoreMatchEntity matchEntity){
		if(matchEntity!=null){
			matches.addAll(matchEntity.getContent());	
		}
		// Notifies even when the entity is null and nothing changed.
		notifyDataSetChanged();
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
			// Reuses the recycled card view; exceptions from inflating or binding are printed, and
			// the view is returned as it stands.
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
	 * entity holds that index at that moment, and a null list or entry ends the click without any
	 * action. The live area and the card body open the match by id, and the subscribe area goes to
	 * onRemindClick.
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

}
