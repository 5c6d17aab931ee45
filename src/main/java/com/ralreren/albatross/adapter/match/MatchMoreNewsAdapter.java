/*
 * Lists news cards for a match and picks a layout and a click destination from each item's news
 * type. getItemViewType maps the type, and getView inflates the matching layout when no row is
 * recycled. getView then binds the card through MatchCardBinder and attaches a click handler that
 * opens the page for that type. replaceItems and appendItems change the backing list, and
 * replaceItems also sets the page source passed on to the opened pages; both trigger a redraw.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.news.NewsCardItem;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class MatchMoreNewsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * After replaceItems with a non-null list, this holds the caller's list object itself, so
     * later appends and clears act on that list.
     */
    private List<NewsCardItem> items;
    private String pageSource;
    LayoutInflater inflater;

    public MatchMoreNewsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        // Starts with an empty list and a null page source.
        replaceItems(null, null);
    }


    public void replaceItems(List<NewsCardItem> list, String pageSource) {
        this.pageSource = pageSource;
        // The current list is cleared before the reference is swapped, so a list handed in earlier
        // is emptied too. With a null argument the adapter keeps its own list, which is now empty.
        items.clear();
        if (list != null)
            items = list;
        notifyDataSetChanged();
    }

    public void appendItems(List<NewsCardItem> list) {
        // A null list changes nothing but still triggers a redraw.
        if (list != null)
            items.addAll(list);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // ListView only hands back a recycled row of the same view type, so a non-null
            // convertView already has the layout that matches this item.
            int type = getItemViewType(position);
            if (convertView == null) {
                int layout = getLayoutForType(type);
                convertView = inflater.inflate(layout, parent, false);
            }
            // Content binding and the click listener both run on every call, so a recycled row is
            // fully overwritten for its new position.
            bindItem(convertView, type, position);
            bindClickListener(convertView, type, position);
        } catch (Exception e) {
            e.printStackTrace();
            if (convertView != null) {
                // Hand back a fresh, unbound view so no earlier row's content or listener is kept.
                try {
                    convertView = inflater.inflate(getLayoutForType(getItemViewType(position)), parent, false);
                } catch (Exception inflateError) {
                    inflateError.printStackTrace();
                }
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Only news types 0 to 3 pass through unchanged. Any other value, for example 7, is shown
        // as type 0, the text card that opens the rich-text page.
        int type = items.get(position).getNewsType();
        int result = 0;
        if (type == 0) {
            result = 0;
        } else if (type == 3) {
            result = 3;
        } else if (type == 2) {
            result = 2;
        } else if (type == 1) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    private int getLayoutForType(int type) {
        int layout = 0;
        switch (type) {
            case 0:
                layout = R.layout.match_main_list_item_newstext;
                break;
            case 1:
                layout = R.layout.match_main_list_item_newsvideo;
                break;
            // Type 2 reuses the text layout and differs from type 0 only in the page its click
            // opens.
            case 2:
                layout = R.layout.match_main_list_item_newstext;
                break;
            case 3:
                layout = R.layout.match_main_list_item_newsimage;
                break;
            case 4:
                layout = R.layout.match_main_list_item_match;
                break;
        }
        return layout;
    }

    private void bindItem(View convertView, int type, int position) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                // All four news types share one binder; the inflated layout decides which views
                // are present to fill.
                MatchCardBinder.bindNewsCard(convertView, (NewsCardItem) getItem(position));
                break;
        }
    }

    private void bindClickListener(View convertView, int type, final int position) {
        // This event is logged every time a row is bound, including when a recycled row is rebound
        // during scrolling.
        AnalyticsUtil.trackEvent("app::match::news_detail::browse_news_duration");

        switch (type) {
            case 0:
                ViewHolderUtils.findView(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The item is read at click time through the captured position, so the
                            // page opened follows whatever the list holds at that position when
                            // tapped.
                            NewsCardItem newsCardItem = (NewsCardItem) getItem(position);
                            ActivityNavigator.goToNewsRichText(context, newsCardItem.getId(), pageSource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 1:
                ViewHolderUtils.findView(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Video clicks log an extra event before navigating to the video page.
                            AnalyticsUtil.trackEvent("app::race::details::relative");
                            NewsCardItem newsCardItem = (NewsCardItem) getItem(position);
                            ActivityNavigator.goToNewsVideo(context, newsCardItem.getId(), pageSource);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                break;
            case 2:
                ViewHolderUtils.findView(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            NewsCardItem newsCardItem = (NewsCardItem) getItem(position);
                            ActivityNavigator.goToNewsImageText(context, newsCardItem.getId(), pageSource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;
            case 3:
                ViewHolderUtils.findView(convertView, R.id.match_item_overlay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            NewsCardItem newsCardItem = (NewsCardItem) getItem(position);
                            // The image-set page is opened with the id only; the page source is
                            // not passed on.
                            ActivityNavigator.goToImageSet(context, newsCardItem.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;
        }
    }
}
