/*
 * Feeds a ListView with news cards of four kinds, choosing both the row layout and the target
 * screen from each card's news type. getItemViewType maps the type, getLayoutForType picks the
 * layout inflated for a fresh row, and CompertitionItemBinder.bindNews fills it. bindOverlayClick
 * then sets the overlay to open the matching activity, passing the card's id as news_id. After
 * setData the held list is the caller's, and appendData grows it in place. For example, newsType 3
 * gives view type 3, the image layout, and a click that opens GalaryActivity.
 */
package com.ralreren.albatross.adapter.compertition;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.news.NewsCardItem;
import com.ralreren.albatross.news.GalaryActivity;
import com.ralreren.albatross.news.NewsContentActivity;
import com.ralreren.albatross.news.NewsImageTextActivity;
import com.ralreren.albatross.news.NewsRichtextActivity;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class CompertitionMoreNewsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty ArrayList, which setData may replace with the caller's list.
     */
    private List<NewsCardItem> items;
    LayoutInflater inflater;
    public CompertitionMoreNewsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<NewsCardItem>();
        // Null only clears the fresh empty list and notifies, so getCount starts at 0.
        setData(null);
    }



    /**
     * Null leaves the adapter empty. Otherwise the caller's list itself is held, so appendData and
     * the caller see each other's changes. The clear runs first, on the previously held list,
     * unless that same list is passed again.
     */
    public void setData(List<NewsCardItem> items) {
        if (items != this.items) {
            this.items.clear();
        }
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void appendData(List<NewsCardItem> newsCardItems) {
        if (null != newsCardItems) {
            items.addAll(newsCardItems);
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


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is read before reuse, and the ListView only hands back a convertView from the
        // same type's recycle pool, so a recycled row already has this type's layout. Any
        // exception is printed and convertView is returned as it is, which may be null.
        try {
            int type = getItemViewType(position);
            if (null == convertView) {
                convertView = inflater.inflate(getLayoutForType(type), parent, false);
            }
            // Binding and listener setup run on every call, so a recycled row shows this
            // position's card and its click target.
            bindItem(convertView, type, position);
            bindOverlayClick(convertView, type, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The ListView keeps one recycle pool per type, and every value getItemViewType returns must
     * stay below this count. Only 0 to 3 are returned, though getLayoutForType also has a layout
     * for 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }


    @Override
    public int getItemViewType(int position) {

        // News types 0 to 3 map to themselves. Any other value, for example 7 or -1, falls back to
        // 0, which means the rich text layout and NewsRichtextActivity.
        int type = items.get(position).getNewsType();
        if (type == 0) {
            return 0;
        } else if (type == 3) {
            return 3;
        } else if (type == 2) {
            return 2;
        } else if (type == 1) {
            return 1;
        }
        return 0;
    }

    private int getLayoutForType(int type) {

        // Stays 0 for any type outside 0 to 4.
        int layoutId = 0;
        switch (type) {
            case 0:{
                layoutId = R.layout.comp_main_list_item_newsfutext;
            }break;
            case 1: {
                layoutId = R.layout.comp_main_list_item_newsvideo;
            }break;
            case 2: {
                layoutId = R.layout.comp_main_list_item_newstext;
            }break;
            case 3: {
                layoutId = R.layout.comp_main_list_item_newsimage;
            }break;
            case 4:{
                layoutId = R.layout.comp_main_list_item_match;
            }break;
        }
        return layoutId;
    }
    private void bindItem(View convertView, int type, final int position) {
        // All four news types go through the same binder call, and any other type binds nothing.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3: {
                CompertitionItemBinder.bindNews(convertView, (NewsCardItem) getItem(position));
            }break;
        }
    }
    /**
     * Each case replaces the overlay's listener on this view. The card is fetched by position at
     * click time, and any failure while starting the activity is printed rather than thrown.
     */
    private void bindOverlayClick(View convertView, int type, final int position) {
        switch (type) {
            case 0:{
                ViewFinder.find(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            NewsCardItem item = (NewsCardItem) getItem(position);
                            Intent intent1 = new Intent(context, NewsRichtextActivity.class);
                            intent1.putExtra("news_id", item.getId());
                            context.startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }break;
            // Video cards also record a statistics event first, and add type 1 to the intent
            // besides news_id.
            case 1:{
                ViewFinder.find(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StatisticsUtils.onEvent("app::race::details::relative");
                            NewsCardItem item = (NewsCardItem) getItem(position);
                            Intent intent1 = new Intent(context, NewsContentActivity.class);
                            intent1.putExtra("news_id", item.getId());
                            intent1.putExtra("type", 1);
                            context.startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }break;
            // Type 2 rows, which use the text layout, open NewsImageTextActivity.
            case 2:{
                ViewFinder.find(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            NewsCardItem item = (NewsCardItem) getItem(position);
                            Intent intent1 = new Intent(context, NewsImageTextActivity.class);
                            intent1.putExtra("news_id", item.getId());
                            context.startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }break;
            case 3:{
                ViewFinder.find(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            NewsCardItem item = (NewsCardItem) getItem(position);
                            Intent intent1 = new Intent(context, GalaryActivity.class);
                            intent1.putExtra("news_id", item.getId());
                            context.startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }break;
        }
    }
}
