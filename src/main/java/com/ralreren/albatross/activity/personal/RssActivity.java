/*
 * Shows the user's subscribed matches. It registers as an observer of MatchSubscriptionManager in
 * initData2 and unregisters in onDestroy. On each resume it requests the user's first 50
 * reservations from the server. A non-empty result replaces the stored subscriptions through the
 * manager. Whatever the outcome, the list is then rebuilt from the local RSSProvider rows. Matches
 * pushed by the manager afterwards are appended directly.
 */
package com.ralreren.albatross.activity.personal;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.personal.MatchSubscribeAdapter;
import com.ralreren.albatross.db.RSSProvider;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.login.UserUtils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RssActivity extends BaseActivity implements Observer {

    ListView listView;
    RelativeLayout emptyView;
    /**
     * Also given the empty view, so it can toggle that view itself.
     */
    private MatchSubscribeAdapter adapter;
    /**
     * Reused across refreshes; refreshList clears it before reading the provider again.
     */
    private List<MatchDetailEntity> matches = new ArrayList<>();

    @Override
    public void handleArguments(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rss;
    }

    @Override
    public void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.rss_emptyView);
        listView = (ListView) findViewById(R.id.rss_list);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText(getString(R.string.title_mine_rss));
        setRightVisible(false);
        // Paired with deleteObserver in onDestroy.
        MatchSubscriptionManager.getInstance().addObserver(this);
        adapter = new MatchSubscribeAdapter(this, emptyView);
        listView.setAdapter(adapter);
    }

    public void loadRss() {

        final HashMap<String, String> params = new HashMap<>();
        // First page only, up to 50 reservations; no further pages are requested.
        params.put("user_id", UserUtils.getUserId(this));
        params.put("page", "0");
        params.put("size", "50");
        HttpUtils.get(ApiUrls.matchReservationUrl, params, new org.xutils.common.Callback.CacheCallback() {
            @Override
            public boolean onCache(Object result) {
                return shouldUseCache((String) result);
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }


            public void handleResponse(String result) {
                if (StringUtil.isNotEmpty(result)) {
                    saveRssItems(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs whether or not the request succeeded, so the list always shows the locally
                // stored rows.
                refreshList();
            }

            // cached responses are never used
            public boolean shouldUseCache(String result) {
                return false;
            }

        });

    }

    /**
     * Parses the paged response and hands its content list to the manager as the new subscription
     * set.
     */
    private void saveRssItems(String result) {
        try {
            if (StringUtil.isNotEmpty(result)) {
                HttpRespObjectEntity<CommonEntity<MatchDetailEntity>> respEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<MatchDetailEntity>>>() {
                }.getType());
                // A null response entity or data throws here and is caught below, leaving stored
                // subscriptions unchanged.
                List<MatchDetailEntity> content = respEntity.getData().getContent();
                // An empty or missing content list leaves the stored subscriptions untouched
                // rather than clearing them.
                if (content != null && content.size() > 0) {
                    // update cache
                    MatchSubscriptionManager.getInstance().replaceSubscriptions(this, content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listView.getAdapter() != null) {
                    // Looks the item up through the list adapter, using the clicked row's id cast
                    // to int as the index.
                    MatchDetailEntity item = (MatchDetailEntity) listView.getAdapter().getItem((int) l);
                    if (item != null) {
                        ActivityNavigator.goToMatch(RssActivity.this, item.getId());
                    }
                }
            }
        });
    }


    /**
     * Reads at most 20 provider rows whose match_status is "0", earliest match_time first, parses
     * each match_json column and appends the results to matches.
     */
    private void loadCachedMatches() {
        LogUtils.debug("csy","initData() ");
        Cursor c = null;
        try {
            c = this.getContentResolver().query(
                    RSSProvider.CONTENT_URI, null,
                    "match_status=?",
                    new String[]{"0"},
                    "match_time asc limit 20");
            if (c != null) {
                // With no rows, return early; the finally block still closes the cursor.
                if (c.getCount() == 0) {
                    return;
                }

                while (c.moveToNext()) {
                    String matchId = c.getString(c.getColumnIndex("episode_id"));
                    String matchJson = c.getString(c
                            .getColumnIndex("match_json"));

                    MatchDetailEntity entity = parseMatchDetail(matchJson);
                    if (entity != null) {
                        matches.add(entity);
                    } else {
                        // A row that fails to parse is skipped and reading continues with the
                        // next row.
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            // Any error stops reading; rows already added stay in the list.
            LogUtils.error("csy","initData" + e.toString());
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void refreshList() {
        matches.clear();
        loadCachedMatches();
        // The empty view shows only when no row could be read and parsed.
        if (matches != null && matches.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setMatches(matches);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so the list reflects changes made on other screens.
        loadRss();
    }

    /**
     * Parses one match from JSON and returns null instead of throwing when the JSON is invalid.
     */
    public static MatchDetailEntity parseMatchDetail(String result) {
        MatchDetailEntity detailEntity = null;
        try {
            detailEntity = GsonUtils.fromJson2(result, new TypeToken<MatchDetailEntity>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.error("csy", "error json 解析单个比赛数据 getMatchDetail" + e);
        }
        return detailEntity;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MatchSubscriptionManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only MatchDetailEntity payloads are appended; other notifications are ignored.
        if (o instanceof MatchDetailEntity) {
            matches.add((MatchDetailEntity) o);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
