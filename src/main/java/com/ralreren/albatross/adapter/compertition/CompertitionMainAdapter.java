/*
 * Feeds a sticky-header list with two sections, races first and news after. setRaces and setNews
 * each take the content of the feed entry whose feed type is MATCH or NEWS. setRaces also rebuilds
 * the section titles from cached params JSON and falls back to two built-in titles when needed.
 * sectionStarts holds the first position of each section and drives getSectionForPosition,
 * getHeaderId and getHeaderView. getItemViewType maps races to type 4 and news to types 0 to 3 by
 * news type. getView then inflates the layout for that type, bindItem fills it, and
 * bindClickListeners wires taps to a detail screen or to subscription toggling through
 * RaceOrderManager.
 */
package com.ralreren.albatross.adapter.compertition;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.parser.JsonParser;
import com.ralreren.albatross.activity.race.RaceListActivity;
import com.ralreren.albatross.activity.race.RaceNewsActivity;
import com.ralreren.albatross.entity.DataEntity;
import com.ralreren.albatross.entity.HttpRespNorlistEntity;
import com.ralreren.albatross.entity.compertition.ContentNewsEntity;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.entity.learn.InnerHeader;
import com.ralreren.albatross.entity.learn.ParamsTitleEntity;
import com.ralreren.albatross.news.GalaryActivity;
import com.ralreren.albatross.news.NewsContentActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.news.NewsRichtextActivity;
import com.ralreren.albatross.rss.RaceOrderManager;
import com.ralreren.albatross.rss.callback.OrderCallback;
import com.ralreren.albatross.utils.CacheUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.StringUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.ViewFinder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CompertitionMainAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private final Context              context;
    private       LayoutInflater       inflater;
    private       ArrayList<RaceDetailEntity>    races;
    private       ArrayList<ContentNewsEntity>    news;
    /**
     * First list position of each section. The setters always build two entries: index 0 is 0 for
     * races, and index 1 is the race count, where news begin.
     */
    private       int[]                sectionStarts;
    /**
     * Race whose subscribe control was tapped most recently; it is set inside the subscribe click
     * handler.
     */
    private       RaceDetailEntity     currentRace;
    /**
     * Section titles, indexed by the value getSectionForPosition returns. Cached titles are added
     * in the order they appear in the cache.
     */
    private ArrayList<InnerHeader> sectionHeaders;
    /**
     * Static, so titles loaded from the cache outlive this adapter. getHeaderView compares header
     * ids against matchHeader to decide which list the header link opens.
     */
    private static InnerHeader matchHeader       = new InnerHeader();
    private static InnerHeader newsHeader        = new InnerHeader();
    //如果没有进行赛事列表同步，赛事新闻同步，则显示默认值。
    private static InnerHeader hotMatchHeader    = new InnerHeader(2001,"热门赛事");
    private static InnerHeader featuredNewsHeader = new InnerHeader(2002,"精选新闻");

    public CompertitionMainAdapter(Context context) {
        this.context = context;
        this.races = new ArrayList<>();
        this.news = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.sectionHeaders = new ArrayList<>(2);
        // Called once with null so that sectionStarts is set before any SectionIndexer call.
        setRaces(null);
        setNews(null);
    }


    @Override
    public Object[] getSections() {
        return sectionHeaders.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Guards against an empty array, although the setters here always create two entries.
        if (sectionStarts.length == 0) {
            return 0;
        }
        // Out-of-range sections are clamped. For example, section 5 with starts {0, 3} returns 3,
        // and section -1 returns 0.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start that is greater than the position. With
        // starts {0, 3}, position 1 stops at i=1 and gives 0, while position 3 passes both starts
        // and gives 1. With {0, 0}, every position maps to 1, the news section.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    private void loadHeaders() {
        // An empty result means there is no cache, so the two default titles are used.
        String jsonCache = CacheUtils.getString(context, "file_params_data", "params_title", "");
        boolean hasCache = StringUtils.isNotEmpty(jsonCache);
        if(hasCache){
            try {
                final Type paramsType = new TypeToken<HttpRespNorlistEntity<ParamsTitleEntity>>() {
                }.getType();
                HttpRespNorlistEntity<ParamsTitleEntity> respParamsEntity = (HttpRespNorlistEntity<ParamsTitleEntity>) JsonParser.fromJson(jsonCache, paramsType);
                List<ParamsTitleEntity> paramsTitles = (List<ParamsTitleEntity>) respParamsEntity.getData();
                // Only entries named MATCH or NEWS become headers, and each one also replaces the
                // matching static header. If the cache holds neither name, sectionHeaders stays
                // empty.
                for (ParamsTitleEntity paramsTitle : paramsTitles) {
                    if (paramsTitle.getParamName().equals("MATCH")) {
                        matchHeader = new InnerHeader(paramsTitle.getId().intValue(), paramsTitle.getParamValue());
                        sectionHeaders.add(matchHeader);
                    } else if (paramsTitle.getParamName().equals("NEWS")) {
                        newsHeader = new InnerHeader(paramsTitle.getId().intValue(), paramsTitle.getParamValue());
                        sectionHeaders.add(newsHeader);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                sectionHeaders.clear();
                sectionHeaders.add(hotMatchHeader);
                sectionHeaders.add(featuredNewsHeader);
            }
        }else{
            sectionHeaders.add(hotMatchHeader);
            sectionHeaders.add(featuredNewsHeader);
        }
    }

    /**
     * Replaces the race list and reloads the section titles on every call. If several entries have
     * feed type MATCH, the last one wins because later matches overwrite raceList.
     */
    public void setRaces(List<DataEntity<RaceDetailEntity>> races) {
        this.races.clear();
        this.sectionHeaders.clear();

        loadHeaders();

        if (races != null && races.size() > 0) {
            List<RaceDetailEntity> raceList = null;
            for (int i = 0; i < races.size(); i++) {
                DataEntity<RaceDetailEntity> raceDataEntity = races.get(i);
                if (StringUtils.isEqual(raceDataEntity.getFeedType(), "MATCH")) {
                    raceList = raceDataEntity.getContent();
                }
            }
            if (raceList != null) {
                this.races.addAll(raceList);
                // Races occupy positions 0 to size-1, so news start at the race count. For
                // example, 4 races put the first news item at position 4.
                sectionStarts = new int[2];
                sectionStarts[0] = 0;
                sectionStarts[1] = raceList.size();
            } else {
                // No MATCH feed means the race section is empty and news start at position 0.
                sectionStarts = new int[]{0, 0};
            }
            notifyDataSetChanged();
        } else {
            //必须清除数据
            this.sectionHeaders.clear();
            loadHeaders();
            // With no races the race section is empty, so news start at position 0.
            sectionStarts = new int[]{0, 0};
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the news list with the content of the last entry whose feed type is NEWS.
     * sectionStarts is left alone because news always follow the races. Unlike setRaces, this
     * method does not call notifyDataSetChanged.
     */
    public void setNews(List<DataEntity<ContentNewsEntity>> news) {
        this.news.clear();

        if (news != null && news.size() > 0) {
            List<ContentNewsEntity> newsList = null;
            for (int i = 0; i < news.size(); i++) {
                DataEntity<ContentNewsEntity> newsDataEntity = news.get(i);
                if (StringUtils.isEqual(newsDataEntity.getFeedType(), "NEWS")) {
                    newsList = newsDataEntity.getContent();
                }
            }
            if (newsList != null) {
                this.news.addAll(newsList);
            }
        }
    }

    @Override
    public int getCount() {
        return races.size() + news.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions below the race count are races, and the rest index into news offset by that
        // count. For example, with 3 races, position 5 is news item 2.
        if (position < races.size()) {
            return races.get(position);
        }
        return news.get(position - races.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Type -1, from an unknown news type or a failure, gets a blank View with no layout. A
            // recycled convertView is reused as is, which relies on the list offering only views
            // of the same type.
            final int type = getItemViewType(position);
            if (convertView == null) {
                convertView = type < 0 ? new View(context) : inflater.inflate(getLayoutForType(type), parent, false);
            }
            bindItem(convertView, type, position);
            bindClickListeners(convertView, type, position);
        } catch (Exception e) {
            LogUtils.debug("$$$$$ type error（getveiw）:" + e.toString() + position);
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 4. The -1 returned by getItemViewType equals
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, so those blank views are not recycled.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Races are always type 4. News maps newsType 0 to 3 to the same view type number, and any
        // other value or a failed cast maps to -1.
        if (position < races.size()) {
            return 4;
        }
        if (position >= races.size()) {
            try {
                ContentNewsEntity entity = (ContentNewsEntity) getItem(position);
                int newsType = entity.getNewsType();
                if (newsType == 0) {
                    return 0;
                } else if (newsType == 3) {
                    return 3;
                } else if (newsType == 2) {
                    return 2;
                } else if (newsType == 1) {
                    return 1;
                }
            } catch (Exception e) {
                LogUtils.debug("$$$$$ type error:" + e.toString());
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Each view type has its own layout. Other values return -1, but getView never inflates a
     * layout for a negative type.
     */
    private int getLayoutForType(final int type) {
        switch (type) {
            case 0:
                return R.layout.comp_main_list_item_newsfutext;
            case 1:
                return R.layout.comp_main_list_item_newsvideo;
            case 2:
                return R.layout.comp_main_list_item_newstext;
            case 3:
                return R.layout.comp_main_list_item_newsimage;
            case 4:
                return R.layout.comp_main_list_item_match;
            default:
                return -1;
        }
    }

    private void bindItem(View convertView, final int type, final int position) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                 CompertitionItemBinder.bindNews(convertView,(ContentNewsEntity)getItem(position));
                break;
            case 4:
                //分割线
                if (position == races.size() - 1) {
                    // Only the last race shows its divider, which separates the race rows from the
                    // news rows below.
                    ViewFinder.findView(convertView, R.id.view_divider).setVisibility(View.VISIBLE);
                } else {
                    ViewFinder.findView(convertView, R.id.view_divider).setVisibility(View.GONE);
                }
                CompertitionItemBinder.bindRace(convertView,(RaceDetailEntity)getItem(position));
                break;
        }
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comp_main_list_header_item, parent, false);
            }
            // The title comes from sectionHeaders at the position's section index. For example,
            // with starts {0, 3}, position 4 uses the second header. If the list is empty, get
            // throws and the catch below returns the header view without a title.
            int groupPosition = getSectionForPosition(position);
            final InnerHeader header = sectionHeaders.get(groupPosition);
            TextView titleTv = (TextView) ViewFinder.findView(convertView, R.id.tv_type);
            titleTv.setText(header.getTitle());
            TextView goTv = (TextView) ViewFinder.findView(convertView, R.id.tv_go);
            // The default race header is matched by identity; a cached header is matched by
            // comparing its id with matchHeader's. Any other header links to the race news list.
            if (header == hotMatchHeader || header.getId() == matchHeader.getId()) {
                goTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, RaceListActivity.class));
                    }
                });
            }else{
                goTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, RaceNewsActivity.class));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id equals the section index, so every row in one section shares one sticky
        // header.
        return getSectionForPosition(position);
    }

    /**
     * Listeners are reset on each bind so that recycled rows act on their current position. News
     * types 0, 1, 2 and 3 open the rich text, content, image-text and gallery screens
     * respectively, each passing news_id.
     */
    private void bindClickListeners(View view, int type, final int position) {
        switch (type) {
            case 0:
                ViewFinder.findView(view, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ContentNewsEntity newsEntity = (ContentNewsEntity) getItem(position);
                            Intent intent = new Intent(context, NewsRichtextActivity.class);
                            intent.putExtra("news_id", newsEntity.getId());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 1:
                ViewFinder.findView(view, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ContentNewsEntity newsEntity = (ContentNewsEntity) getItem(position);
                            Intent intent = new Intent(context, NewsContentActivity.class);
                            intent.putExtra("news_id", newsEntity.getId());
                            intent.putExtra("type", 1);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 2:
                ViewFinder.findView(view, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ContentNewsEntity newsEntity = (ContentNewsEntity) getItem(position);
                            Intent intent = new Intent(context, NewsImageTextActivity.class);
                            intent.putExtra("news_id", newsEntity.getId());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 3:
                ViewFinder.findView(view, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ContentNewsEntity newsEntity = (ContentNewsEntity) getItem(position);
                            Intent intent = new Intent(context, GalaryActivity.class);
                            intent.putExtra("news_id", newsEntity.getId());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 4:
                ViewFinder.findView(view, R.id.layout_subscribe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subscription state is read from RaceOrderManager's orderedRaceIds,
                        // matched against the race id converted to a string.
                        currentRace = (RaceDetailEntity) getItem(position);
                        final TextView orderTv = (TextView) ViewFinder.findView(v, R.id.tv_comp_rss);
                        if (RaceOrderManager.getInstance().orderedRaceIds.contains(String.valueOf(currentRace.getId()))) {
                            // The label and selected state flip before RaceOrderManager reports
                            // back. The callbacks below only show a toast and leave the label as
                            // it is.
                            orderTv.setText(context.getString(R.string.comp_list_item_state_rss));
                            orderTv.setSelected(false);
                            RaceOrderManager.getInstance().unOrder(context, (RaceDetailEntity) getItem(position), new OrderCallback() {
                                @Override
                                public void onFailure(int stateCode) {
                                    Toast.makeText(context, R.string.cancel_fail, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    ToastUtils.showToast(context, "取消预约成功" + ((RaceDetailEntity) getItem(position)).getId() + ((RaceDetailEntity) getItem(position)).getName());
                                }
                            });
                        } else {
                            orderTv.setText(context.getString(R.string.comp_list_item_state_already_rss));
                            orderTv.setSelected(true);
                            RaceOrderManager.getInstance().order(context, currentRace, new OrderCallback() {
                                @Override
                                public void onFailure(int stateCode) {
                                    // State code 2 shows a different message from other failures.
                                    if (stateCode == 2) {
                                        Toast.makeText(context, R.string.max_50_order, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, R.string.order_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    ToastUtils.showToast(context, "预约成功" + ((RaceDetailEntity) getItem(position)).getId() + ((RaceDetailEntity) getItem(position)).getName());
                                }
                            });
                        }
                    }
                });
                ViewFinder.findView(view, R.id.layout_comp_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens race detail using the id read directly from races, since type 4
                        // rows always fall inside the race range.
                        RaceRouter.startRaceDetail(context, races.get(position).getId().intValue());
                    }
                });
                break;
        }
    }

}
