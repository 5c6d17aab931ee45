/*
 * Feeds the main match screen's sticky-header list with two sections, match rows first and news
 * rows after them. setMatchData reloads the section titles from a cached preferences value and
 * sets sectionPositions to {0, match count}, so getSectionForPosition, getHeaderId and
 * getHeaderView split rows at that boundary. setNewsData only refills the news list. The row
 * position decides the item (getItem), the view type and layout (0 to 3 from the news type, 4 for
 * matches), the binding through MatchCardBinder and the click targets. The header "go" link opens
 * the all-matches screen or the news screen, depending on which header id the header shows.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.match.MatchAllActivity;
import com.ralreren.albatross.activity.match.MatchNewsActivity;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.match.ContentNewsEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.entity.match.MathcDataEntity;
import com.ralreren.albatross.entity.teaching.InnerHeader;
import com.ralreren.albatross.entity.teaching.ParamsTitleEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.PreferencesUtils;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MatchMainAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

	private final Context context;
	private ArrayList<MatchDetailEntity> matches;
	private MatchDetailEntity selectedMatch;
	private ArrayList<ContentNewsEntity> news;
	private LayoutInflater inflater;
	private int[] sectionPositions;
	/**
	 * Static, so every instance shares these two, and loadSectionHeaders overwrites them for all
	 * instances; getHeaderView compares header ids against them.
	 */
	private static InnerHeader matchHeader = new InnerHeader();
	private static InnerHeader newsHeader = new InnerHeader();
	/**
	 * Fallback headers with fixed ids 2001 and 2002, used when no cached titles exist or when
	 * parsing them fails.
	 */
	private static final InnerHeader hotMatchHeader= new InnerHeader(2001, "热门赛事");
	private static final InnerHeader latestNewsHeader= new InnerHeader(2002, "精选新闻");
	
	/**
	 * Titles by section index: entry 0 heads section 0 (matches) and entry 1 heads section 1
	 * (news), in the order they were appended.
	 */
	private ArrayList<InnerHeader> sectionHeaders;

	public MatchMainAdapter(Context context) {
		this.context = context;
		matches = new ArrayList<MatchDetailEntity>();
		news = new ArrayList<ContentNewsEntity>();
		inflater = LayoutInflater.from(context);
		sectionHeaders = new ArrayList<InnerHeader>(2);
		// setMatchData(null) loads headers and then clears them again, so the adapter starts with
		// no headers and an empty sectionPositions rather than null until real data arrives.
		setMatchData(null);
		setNewsData(null);
	}
	@Override
	public Object[] getSections() {
		// Returns a fresh array of the current InnerHeader objects, which may be empty.
		return sectionHeaders.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// With no positions every section maps to row 0; otherwise out-of-range indexes are
		// clamped to the first or last section.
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
	        // With {0, 3} (three matches), positions 0 to 2 give section 0 and position 3 onward
	        // gives section 1. With {0, 0}, set when no MATCH feed exists, the check never fires
	        // and every row gets section 1, the news header.
	        for (int i = 0; i < sectionPositions.length; i++) {
	            if (position < sectionPositions[i]) {
	                return i - 1;
	            }
	        }
	        return sectionPositions.length - 1;
		}
	}

	// section titles come from the cached params response, defaults otherwise
	private void loadSectionHeaders() {

		// The cached JSON is parsed as a list of ParamsTitleEntity. Only entries named MATCH and
		// NEWS become headers, each built from its id and value and appended in the cached order.
		String getHeaderStr = PreferencesUtils.getString(context, "file_params_data", "params_title", "");
		if(StringUtil.isNotEmpty(getHeaderStr)) {
			try {
                HttpRespNorListEntity<ParamsTitleEntity> http = GsonUtils
                        .fromJson2(
                                getHeaderStr,
                                new TypeToken<HttpRespNorListEntity<ParamsTitleEntity>>() {
                                }.getType());
                List<ParamsTitleEntity> total = http.getData();
                for (ParamsTitleEntity temp : total) {
                    if(temp.getParamName().equals("MATCH")) {
                    	matchHeader = new InnerHeader(temp.getId().intValue(), temp.getParamValue());
						sectionHeaders.add(matchHeader);
                    } else if(temp.getParamName().equals("NEWS")) {
                    	newsHeader = new InnerHeader(temp.getId().intValue(), temp.getParamValue());
                    	sectionHeaders.add(newsHeader);
                    }
                }
            } catch (Exception e) {
				e.printStackTrace();
				// On any parse failure the two fallback headers are appended, and the method
				// returns.
				sectionHeaders.add(hotMatchHeader);
				sectionHeaders.add(latestNewsHeader);
                return;
            }
		} else {
			sectionHeaders.add(hotMatchHeader);
			sectionHeaders.add(latestNewsHeader);
		}
	}
	
	public void setMatchData(List<MathcDataEntity<MatchDetailEntity>> matchEntityList) {
		matches.clear();
		// Headers are cleared before reloading because loadSectionHeaders only appends.
		sectionHeaders.clear();
		loadSectionHeaders();
		List<MatchDetailEntity> content = null;
		if(matchEntityList != null&&matchEntityList.size()>0) {
			
			// If several entries carry feed type MATCH, the content of the last one is used.
			for(int i=0;i<matchEntityList.size();i++) {
				MathcDataEntity<MatchDetailEntity> mathcData = matchEntityList.get(i);
				if(StringUtil.isEqual(mathcData.getFeedType(), "MATCH"))
					content = mathcData.getContent();
			}
			if(null!=content) {
				matches.addAll(content);
				// Section 0 covers rows 0 to content.size() - 1, and the news section begins at
				// content.size(); e.g. 4 matches give {0, 4}.
				sectionPositions = new int[2];
				sectionPositions[0] = 0;
				sectionPositions[1] = content.size();
			} else {
				// With no MATCH feed, matches stays empty, and {0, 0} puts every row in section 1.
				sectionPositions = new int[] {0, 0};
			}
			notifyDataSetChanged();
		} else {
			// Null or empty input drops the headers loaded just above and leaves no sections, so
			// every position maps to section 0 while sectionHeaders is empty.
			sectionHeaders.clear();
			sectionPositions = new int[0];
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps only the content of the last entry with feed type NEWS. It neither updates
	 * sectionPositions nor notifies the list, so news rows appear at the next
	 * notifyDataSetChanged, such as the one setMatchData issues; calling this before setMatchData
	 * lets one refresh cover both.
	 */
	public void setNewsData(List<MathcDataEntity<ContentNewsEntity>> newsEntityList) {
		news.clear();
		List<ContentNewsEntity> newsList = null;
		if(newsEntityList != null&&newsEntityList.size()>0) {
			for(int i=0;i<newsEntityList.size();i++) {
				MathcDataEntity<ContentNewsEntity> mathcDataNews = newsEntityList.get(i);
				if(StringUtil.isEqual(mathcDataNews.getFeedType(), "NEWS"))
					newsList = mathcDataNews.getContent();
			}
			if(null!=newsList)
				news.addAll(newsList);
		}
	}

	@Override
	public int getCount() {
		// Matches occupy rows 0 to matches.size() - 1 and news follows; e.g. 3 matches and 5 news
		// give 8 rows, and row 4 is news.get(1).
		return matches.size() + news.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < matches.size()) {
			return matches.get(position);
		} else {
			return news.get(position - matches.size());
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Five types: the four news types 0 to 3 plus the match type 4.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Match rows always return 4. News rows return their newsType when it is 0 to 3, and -1
		// otherwise, including when the cast or the lookup throws.
		if (position < matches.size()) {
			return 4;
		} else if (position >= matches.size()){
			try {
				ContentNewsEntity newsEntity = (ContentNewsEntity) getItem(position);
				int newsType = newsEntity.getNewsType();
				if( newsType == 0) 
					return 0;
				else if(newsType == 3) 
					return 3;
				else if(newsType == 2) 
					return 2;
				else if(newsType == 1) 
					return 1;
			} catch (Exception e) {
				LogUtils.log("$$$$$ type error:"+e.toString());
				e.printStackTrace();
			}
		}
		return -1;
	}

	private int getLayoutForViewType(int viewType) {
		// Types 0 and 2 share the text layout, but bindItemClicks sends them to different detail
		// screens; any other type yields -1.
		switch (viewType) {
		case 0:
			return R.layout.match_main_list_item_newstext;
		case 3:
			return R.layout.match_main_list_item_newsimage;
		case 2:
			return R.layout.match_main_list_item_newstext;
		case 1:
			return R.layout.match_main_list_item_newsvideo;
		case 4:
			return R.layout.match_main_list_item_match;
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			int viewType = getItemViewType(position);
			// ListView recycles views by view type, so a reused view already has the layout for
			// this type.
			if (view == null) {
				view = inflater.inflate(getLayoutForViewType(viewType), parent, false);
			}
			bindItemView(view, viewType, position);
			bindItemClicks(view, viewType, position);
		} catch (Exception e) {
			LogUtils.log("$$$$$ type error（getveiw）:"
					+ e.toString() + position);
			e.printStackTrace();
		}
		
		return view;
	}

	private void bindItemView(View view, int viewType, int position) {
		switch (viewType) {
		case 0:
		case 1:
		case 2:
		case 3:
			MatchCardBinder.bindContentNews(view, (ContentNewsEntity) getItem(position));
			break;
		case 4:

			// Only the last match row shows the divider margin before the news section. The else
			// branch is needed because a recycled match view may still carry the visible state.
			if (position == matches.size() -1) {
				ViewHolderUtils.findView(view, R.id.view_divider_margin).setVisibility(View.VISIBLE);
			} else {
				ViewHolderUtils.findView(view, R.id.view_divider_margin).setVisibility(View.GONE);
			}
			MatchCardBinder.bindMatchDetail(context, view, (MatchDetailEntity) getItem(position));
			break;
		default:
		}
	}

	 @Override
	 public View getHeaderView(int position, View convertView,
	 ViewGroup parent) {
		
	    View view = convertView;
	    try{
		    if (view == null) {
				view = inflater.inflate(R.layout.match_main_list_header_item, parent, false);
		    }
		    TextView tvType = null;
		    TextView tvGo = null;
		    // The header shown at a position comes from that row's section, so its title and link
		    // follow the order of sectionHeaders.
		    int section = getSectionForPosition(position);
		    InnerHeader header = sectionHeaders.get(section);
			tvType = (TextView) ViewHolderUtils.findView(view, R.id.tv_type);
			tvType.setText(header.getTitle());
			
			tvGo = (TextView) ViewHolderUtils.findView(view, R.id.tv_go);
			// Both the parsed MATCH header and the fallback match header open the all-matches
			// screen and log the more-match event; the news pair opens the news screen.
			if(header.getId() == matchHeader.getId() || header.getId() == hotMatchHeader.getId()) {
				tvGo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MatchAllActivity.class);
						
						context.startActivity(intent);
						AnalyticsUtil.trackEvent("app::match::more_match_entry");
					}
				});
			} else if(header.getId() == newsHeader.getId() || header.getId() == latestNewsHeader.getId()) {
				tvGo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MatchNewsActivity.class);
						context.startActivity(intent);
					}
				});
			} 
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
	    
	    return view;
	    
	 }

	@Override
	public long getHeaderId(int position) {
		return getSectionForPosition(position);
	}
	
	
	/**
	 * Attaches click targets for each view type; the listeners capture position and look the item
	 * up only when clicked. News types 0, 1, 2 and 3 open the rich-text, video, image-text and
	 * image-set screens, and match rows get a reminder target and a card target.
	 */
	private void bindItemClicks(View view, final int viewType, final int position) {
		switch (viewType) {
		case 0:
			// The select event is sent when a news row is clicked, not when it is bound. The same
			// holds for the other news types below.
			ViewHolderUtils
			.findView(view, R.id.match_item_overlay)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {						
						ContentNewsEntity entity = (ContentNewsEntity)getItem(position);
						ActivityNavigator.goToNewsRichText(context, entity.getId(),entity.getTeaching_tag());
						AnalyticsUtil.trackEvent("app::match::select_news");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			break;
		case 1:
			ViewHolderUtils
			.findView(view, R.id.match_item_overlay)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {						
						ContentNewsEntity entity = (ContentNewsEntity)getItem(position);
						ActivityNavigator.goToNewsVideo(context, entity.getId(),entity.getTeaching_tag());
						AnalyticsUtil.trackEvent("app::match::select_news");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case 2:
			ViewHolderUtils
			.findView(view, R.id.match_item_overlay)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {						
						ContentNewsEntity entity = (ContentNewsEntity)getItem(position);
						ActivityNavigator.goToNewsImageText(context, entity.getId(),entity.getTeaching_tag());
						AnalyticsUtil.trackEvent("app::match::select_news");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case 3:
			ViewHolderUtils
			.findView(view, R.id.match_item_overlay)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {						
						ContentNewsEntity entity = (ContentNewsEntity)getItem(position);
						ActivityNavigator.goToImageSet(context, entity.getId());
						AnalyticsUtil.trackEvent("app::match::select_news");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case 4:
			
			ViewHolderUtils.findView(view, R.id.layout_subscribe).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tapped match is stored in selectedMatch. Without a login the
							// user is sent to the login screen instead of the call to
							// onRemindClick.
							selectedMatch = (MatchDetailEntity) getItem(position);
							if (!UserUtils.isLogin(context)) {
								ActivityNavigator.goToLogin(context);
							} else {
								MatchCardBinder.onRemindClick(context, selectedMatch);
							}
						}
					});
			ViewHolderUtils.findView(view, R.id.layout_comp_item).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Reads matches directly, which works because type 4 only occurs for
							// positions below matches.size().
							MatchDetailEntity matchDetailEntity = matches.get(position);
							ActivityNavigator.goToMatch(context,matchDetailEntity.getId());
						}
					});
			break;
		default:
		}
	}


}
