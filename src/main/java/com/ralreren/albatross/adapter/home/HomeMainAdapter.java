/*
 * Backs a sticky-header home list made of four runs of rows laid end to end: one row per match,
 * one row per pair of teaching items, one row per user, then one row per pair of moments. setData
 * rebuilds every list, reloads the section titles and records the first position of each section
 * in sectionPositions. getCount, getItem and getItemViewType all derive their ranges from the same
 * list sizes, so they must stay in step. getView inflates a layout by row type, fills it through
 * MatchCardBinder or ItemBinder and attaches click handlers that navigate. Until setData runs, the
 * list is empty and section lookups return 0.
 */
package com.ralreren.albatross.adapter.home;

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
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.adapter.match.MatchCardBinder;
import com.ralreren.albatross.entity.home.HomeMomentEntity;
import com.ralreren.albatross.entity.home.HomeParamsTitleEntity;
import com.ralreren.albatross.entity.home.HomeTeachingEntity;
import com.ralreren.albatross.entity.home.HomeUserEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HomeMainAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Fallback section titles, added in this order when no stored titles exist or they fail to
     * parse. getHeaderView treats the MATCH and TEACHING types specially. Being static, the same
     * objects are shared by every adapter instance.
     */
    private static HomeParamsTitleEntity titleMatch = new HomeParamsTitleEntity("MATCH", "赛事直播");
    private static HomeParamsTitleEntity titleTeaching = new HomeParamsTitleEntity("TEACHING", "热门教学");
    private static HomeParamsTitleEntity titleUser = new HomeParamsTitleEntity("USER", "今日高友");
    private static HomeParamsTitleEntity titleMoment = new HomeParamsTitleEntity("MOMENT", "热门动态");
    private final Context context;
    private ArrayList<MatchDetailEntity> matches;
    /**
     * Hold TeachingPair and MomentPair objects, one per row, so five source items become three
     * pairs.
     */
    private ArrayList<Object> teachingPairs;
    private ArrayList<Object> momentPairs;
    private ArrayList<HomeUserEntity> users;
    /**
     * Header titles indexed by section number, in the same order as sectionPositions; setData
     * drops index 2 when there are no users.
     */
    private ArrayList<HomeParamsTitleEntity> sectionTitles;
    private LayoutInflater inflater;
    /**
     * Match whose remind button was last tapped; only the match click handler writes it.
     */
    private MatchDetailEntity selectedMatch;


    /**
     * Start position of each section: four entries with users, three without, and null before the
     * first setData.
     */
    private int[] sectionPositions;

    /**
     * Whether the user section exists. userCount is kept at 0 when it does not, so the position
     * arithmetic elsewhere needs no extra branch.
     */
    private boolean hasUsers = false;
    private int userCount = 0;

    public HomeMainAdapter(Context context) {
        this.context = context;
        matches = new ArrayList<>();
        teachingPairs = new ArrayList<>();
        users = new ArrayList<>();
        momentPairs = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);

        sectionTitles = new ArrayList<>();
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Before setData, or with no sections, every section maps to position 0.
        if (sectionPositions == null || sectionPositions.length == 0) {
            return 0;
        }
        // Clamps the index into range, so with starts {0, 3, 6, 8} a request for section 9 gives 8
        // and a request for section -1 gives 0.
        int index = sectionIndex >= sectionPositions.length ?
           sectionPositions.length - 1 : sectionIndex < 0 ? 0 : sectionIndex;
       return sectionPositions[index];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionPositions == null || sectionPositions.length == 0) {
            return 0;
        }
        // Returns the last section whose start is at or before position. With {0, 3, 6, 8},
        // position 4 first fails 4 < 6 at i = 2 and gives section 1. An empty section is skipped:
        // with no matches the starts are {0, 0, 2}, which puts position 0 in section 1.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        // Positions at or past the last start belong to the last section.
        return sectionPositions.length - 1;
    }

    /**
     * Refills sectionTitles from a JSON list stored in shared preferences; setData clears the list
     * before calling this.
     */
    private void loadTitles() {
        //读取首页所以的title
        String jsonTitle = SharedPrefs.getString2(context, "file_params_data", "home_params_title", "");
        if (StringUtil.isNotEmpty(jsonTitle)) {
            try {
                List<HomeParamsTitleEntity> fromJsons = GsonUtils.fromJson2(jsonTitle, new TypeToken<ArrayList<HomeParamsTitleEntity>>() {
                }.getType());
                for (HomeParamsTitleEntity title : fromJsons) {
                    sectionTitles.add(new HomeParamsTitleEntity(title.getType(), title.getName()));
                }
            } catch (Exception e) {
                // Any parse failure falls back to appending the four default titles.
                e.printStackTrace();

                sectionTitles.add(titleMatch);
                sectionTitles.add(titleTeaching);
                sectionTitles.add(titleUser);
                sectionTitles.add(titleMoment);
            }
        } else {
            sectionTitles.add(titleMatch);
            sectionTitles.add(titleTeaching);
            sectionTitles.add(titleUser);
            sectionTitles.add(titleMoment);
        }
    }

    /**
     * Replaces all content, rebuilds the titles and section starts, then notifies the list. A null
     * argument leaves that section empty.
     */
    public void setData(List<MatchDetailEntity> matches, List<HomeTeachingEntity> teachings, List<HomeUserEntity> users, List<HomeMomentEntity> moments) {
        this.matches.clear();
        this.teachingPairs.clear();
        this.users.clear();
        this.momentPairs.clear();
        // Titles are cleared and reloaded on every call, so the removal of the user title below
        // always starts from a freshly loaded list.
        sectionTitles.clear();
        loadTitles();


        if (matches != null) {
            try {
                this.matches.addAll(matches);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (teachings != null) {
            try {
                int size = teachings.size();
                if (size > 0) {
                    if (size == 1) {
                        // A single item becomes one row with an empty right half.
                        TeachingPair pair = new TeachingPair(teachings.get(0), null);
                        teachingPairs.add(pair);
                    } else {
                        // The loop stops at i < size - 1. Five items give pairs (0, 1) and (2, 3)
                        // and leave index 4 to the tail check below; four items give (0, 1) and
                        // (2, 3) with nothing left over.
                        for (int i = 0; i < size - 1; i += 2) {
                            TeachingPair pair = new TeachingPair(teachings.get(i), teachings.get(i + 1));
                            teachingPairs.add(pair);
                        }
                        // an odd count leaves the last item without a partner
                        if (!NetworkUtils2.isOdd(size - 1)) {
                            TeachingPair pair = new TeachingPair(teachings.get(size - 1), null);
                            teachingPairs.add(pair);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (users != null) {
            try {
                this.users.addAll(users);
                this.userCount = users.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (moments != null) {
            try {
                int size = moments.size();
                LogUtils.log("=========moment总条数:" + size);
                if (size > 0) {
                    if (size == 1) {
                        MomentPair pair = new MomentPair(moments.get(0), null);
                        momentPairs.add(pair);
                    } else {
                        // Moments are paired the same way as teachings above.
                        for (int i = 0; i < size - 1; i += 2) {
                            MomentPair pair = new MomentPair(moments.get(i), moments.get(i + 1));
                            momentPairs.add(pair);
                        }
                        if (!NetworkUtils2.isOdd(size - 1)) {
                            MomentPair pair = new MomentPair(moments.get(size - 1), null);
                            momentPairs.add(pair);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Without users the user section disappears. There are three section starts instead of
        // four, and the third title is removed, so in the default order the moment title moves to
        // index 2.
        if (this.users == null || this.users.size() <= 0) {
            this.userCount = 0;
            hasUsers = false;
            sectionPositions = new int[3];

            try {
                // The removal only happens when at least four titles are present, so a shorter
                // stored list is left as it is.
                if (sectionTitles != null && sectionTitles.size() >= 4) {
                    sectionTitles.remove(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hasUsers = true;
            this.userCount = this.users.size();
            sectionPositions = new int[4];
            // Example: 3 matches, 3 teaching pairs and 2 users give the starts {0, 3, 6, 8}.
            sectionPositions[3] = this.matches.size() + this.teachingPairs.size() + this.userCount;
        }
        sectionPositions[0] = 0;
        sectionPositions[1] = this.matches.size();
        // Without users, this third start is where the moments begin.
        sectionPositions[2] = this.matches.size() + this.teachingPairs.size();

        // Makes the list re-query the count, the row types and the headers.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // userCount is 0 without users, so both branches give the same sum.
        if (hasUsers) {
            return this.matches.size() + this.teachingPairs.size() + this.userCount + this.momentPairs.size();
        } else {
            return this.matches.size() + this.teachingPairs.size() + this.momentPairs.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Checks the sections in row order. The moment test comes before the user test and relies
        // on userCount being 0 when there are no users. Example with starts {0, 3, 6, 8}: position
        // 7 is user 1 and position 9 is moment pair 1.
        if (position < this.matches.size()) {
            return this.matches.get(position);
        } else if (matches.size() <= position && position < this.teachingPairs.size() + this.matches.size()) {
            return this.teachingPairs.get(position - this.matches.size());
        } else if (position >= (this.matches.size() + this.teachingPairs.size() + this.userCount)) {
            return this.momentPairs.get(position - this.matches.size() - this.teachingPairs.size() - this.userCount);
        } else if (hasUsers && position >= (this.matches.size() + this.teachingPairs.size()) && position < (this.matches.size() + this.teachingPairs.size() + this.userCount)) {
            return this.users.get(position - this.matches.size() - this.teachingPairs.size());
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            int itemViewType = getItemViewType(position);

            // A recycled view is reused as it is. The list hands back only views of the same type,
            // as reported by getItemViewType and getViewTypeCount.
            if (convertView == null) {
                view = this.inflater.inflate(getLayoutRes(itemViewType), parent, false);
            } else {
                view = convertView;
            }
            // Click listeners are set again on every bind, because a recycled view still carries
            // the listeners of the row it showed before.
            bindItem(view, itemViewType, position);
            bindClickListeners(view, itemViewType, position);
            return view;
        } catch (Exception e) {
            // Any failure while binding leaves the row partly filled. The view is still returned,
            // and it is null if inflation itself failed.
            e.printStackTrace();
            return view;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct types that getItemViewType returns, 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        try {
            // Type codes are 0 for a match, 1 for a teaching pair, 2 for a user and 3 for a moment
            // pair. The ranges mirror getItem, so the casts in bindItem hold.
            if (position < this.matches.size()) {
                type = 0;
            } else if (matches.size() <= position && position < this.teachingPairs.size() + this.matches.size()) {
                type = 1;
            } else if (position >= this.matches.size() + this.teachingPairs.size() + this.userCount) {
                type = 3;
            } else if ((position >= this.matches.size() + this.teachingPairs.size()) && position < this.matches.size() + this.teachingPairs.size() + this.userCount) {
                type = 2;
            }
        } catch (Exception e) {
            return type;
        }
        return type;
    }

    private int getLayoutRes(int viewType) {
        // An unknown type keeps -1, which is not a layout resource, so inflation fails and the
        // catch in getView handles it.
        int layout = -1;
        switch (viewType) {
            case 0:
                layout = R.layout.match_main_list_item_match;
                break;
            case 1:
                layout = R.layout.home_main_list_item_teaching;
                break;
            case 2:
                layout = R.layout.home_main_list_item_user;
                break;
            case 3:
                layout = R.layout.home_main_list_item_moment;
                break;
        }
        return layout;
    }

    private void bindItem(View convertView, int viewType, int position) {
        switch (viewType) {
            case 0:
                MatchCardBinder.bindMatchDetail(this.context, convertView, (MatchDetailEntity) getItem(position));
                break;
            case 1:
                ItemBinder.bindTeachingItem(this.context, convertView, (TeachingPair) getItem(position));
                break;
            case 2:
                ItemBinder.bindUserItem(this.context, convertView, (HomeUserEntity) getItem(position));
                break;
            case 3:
                ItemBinder.bindMomentItem(this.context, convertView, (MomentPair) getItem(position));
                break;
        }
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HomeParamsTitleEntity header;
        View view = convertView;
        try {
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.home_main_list_header_item, parent, false);
            } else {
                view = convertView;
            }
            final int index = getSectionForPosition(position);
            // Needs a title for every section index. If one is missing, the get throws, the catch
            // below prints it, and the header keeps whatever it showed before.
            header = sectionTitles.get(index);
            final String type = header.getType();
            TextView tv_name = (TextView) ViewHolderUtils.findView(view, R.id.tv_name);
            tv_name.setText(header.getName());
            // Only the match and teaching sections offer the more link and its divider.
            if (StringUtil.isNotEmpty(type) && (StringUtil.isEqual(type, "MATCH") || StringUtil.isEqual(type, "TEACHING"))) {
                ViewHolderUtils.findView(view, R.id.tv_goto_more).setVisibility(View.VISIBLE);
                ViewHolderUtils.findView(view, R.id.view_divider).setVisibility(View.VISIBLE);
            } else {
                ViewHolderUtils.findView(view, R.id.tv_goto_more).setVisibility(View.GONE);
                ViewHolderUtils.findView(view, R.id.view_divider).setVisibility(View.GONE);
            }
            // The listener is replaced on every call, so a recycled header acts on its current
            // section type.
            ViewHolderUtils.findView(view, R.id.tv_goto_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (StringUtil.isNotEmpty(type) && StringUtil.isEqual(type, "MATCH")) {
                        //赛事
                        ActivityNavigator.goToMatchAll(context);
                        AnalyticsUtil.trackEvent("app::home_page::more_match_entry");
                    } else if (StringUtil.isNotEmpty(type) && StringUtil.isEqual(type, "TEACHING")) {
                        //教学
                        HomeMainAdapter.this.context.sendBroadcast(new Intent("com.ralreren.albatross.change_to_lexue"));
                        AnalyticsUtil.trackEvent("app::home_page::more_teaching_entry");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Uses the section index as the header id; rows with equal ids are grouped under one
        // sticky header.
        return getSectionForPosition(position);
    }

    /**
     * Each listener captures the position of this bind, and rebinding a recycled view replaces
     * them.
     */
    private void bindClickListeners(View rootView, int viewType, final int position) {
        switch (viewType) {
            case 0:
                ViewHolderUtils.findView(rootView, R.id.layout_subscribe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped match before passing it on, so selectedMatch holds the
                        // last match tapped for a reminder.
                        selectedMatch = (MatchDetailEntity) HomeMainAdapter.this.getItem(position);
                        MatchCardBinder.onRemindClick(context, selectedMatch);
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.layout_comp_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Indexes matches directly, which works because match rows start at
                        // position 0.
                        ActivityNavigator.goToMatch(context, matches.get(position).getId());
                    }
                });
                break;
            case 1:
                // The pair is read once at bind time and captured. Its rightItem is null for an
                // unpaired last item, and ItemBinder hides the right card in that case.
                final TeachingPair teachingPair = (TeachingPair) getItem(position);

                ViewHolderUtils.findView(rootView, R.id.layout_teach_item_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.goToTeaching(context, teachingPair.rightItem.getContentId());
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.layout_teach_item_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.goToTeaching(context, teachingPair.leftItem.getContentId());
                    }
                });
                break;
            case 2:
                ViewHolderUtils.findView(rootView, R.id.layout_today_user).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The row and the avatar both open the user's moments; any failure is
                            // printed and ignored.
                            HomeUserEntity user = (HomeUserEntity) getItem(position);
                            ActivityNavigator.goToUserMoments(context, user.getUserId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.img_user_header_focus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HomeUserEntity user = (HomeUserEntity) getItem(position);
                            ActivityNavigator.goToUserMoments(context, user.getUserId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.img_user_focus_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HomeUserEntity user = (HomeUserEntity) getItem(position);
                            // Thumbnail slots 1 to 3 open the user's moments 0 to 2. A user with
                            // fewer moments makes the get throw, and the catch absorbs it.
                            ActivityNavigator.goToMomentDetails(context, user.getMoments().get(0).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.img_user_focus_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HomeUserEntity user = (HomeUserEntity) getItem(position);
                            ActivityNavigator.goToMomentDetails(context, user.getMoments().get(1).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.img_user_focus_3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HomeUserEntity user = (HomeUserEntity) getItem(position);
                            ActivityNavigator.goToMomentDetails(context, user.getMoments().get(2).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case 3:
                // Uses the same left and right scheme as teaching rows, with each moment opening
                // its detail screen.
                final  MomentPair momentItem = (MomentPair) getItem(position);

                ViewHolderUtils.findView(rootView, R.id.layout_moment_item_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.goToMomentDetails(context, momentItem.rightMoment.getId());
                    }
                });
                ViewHolderUtils.findView(rootView, R.id.layout_moment_item_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.goToMomentDetails(context, momentItem.leftMoment.getId());
                    }
                });
                break;
        }
    }
}
