/*
 * Lists subscribed races stored on the device. Each resume calls refreshList, which clears the
 * list and reads up to 20 rows with match_status "0" from RSSProvider, ordered by match_time
 * ascending, and parses each row's match_json into a RaceDetailEntity. The activity also observes
 * RaceOrderManager from initViews until onDestroy; update appends each pushed entity to the same
 * races list and refreshes the adapter. Tapping a row opens the race detail through RaceRouter.
 */
package com.ralreren.albatross.rss.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.adapter.mine.RssMatchAdapter;
import com.ralreren.albatross.db.RSSProvider;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.json.JsonParser;
import com.ralreren.albatross.rss.RaceOrderManager;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.RaceRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RssActivity extends BaseActivity implements Observer{

    RelativeLayout emptyView;

    ListView listView;

    /**
     * Assigned in initViews to the manager's own set object, so it sees the manager's later
     * changes.
     */
    private HashSet<String> subscribedIds;
    private HashMap<String, RaceDetailEntity> racesById = new HashMap<>();
    /**
     * Shared by refreshList and update, and handed to the adapter by setData.
     */
    private List<RaceDetailEntity> races = new ArrayList<>();

    private RssMatchAdapter adapter;

    @Override
    public void initData2(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rss;
    }

    @Override
    public void findViews() {
        emptyView = (RelativeLayout)findViewById(R.id.rss_emptyView);
        listView = (ListView)findViewById(R.id.rss_list);
    }

    @Override
    public void initViews(LayoutInflater layoutInflater) {
        setMiddleImage(R.mipmap.me_order_image_order);
        setRightVisible(false);
        subscribedIds = RaceOrderManager.getInstance().subscribedIds;
        RaceOrderManager.getInstance().addObserver(this);
        // The adapter also receives emptyView.
        adapter = new RssMatchAdapter(this, emptyView);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listView.getAdapter() != null){
                    // Looks up the row by the id the list passes and opens the race detail with
                    // that race's integer id.
                    RaceDetailEntity item = (RaceDetailEntity)listView.getAdapter().getItem((int) id);
                    if (item != null) {
                        RaceRouter.openRaceDetail(RssActivity.this, item.getId().intValue());
                    }
                }
            }
        });
    }

    /**
     * The row limit rides in the sort-order text as "limit 20". A null or empty cursor returns
     * early, and finally still closes any cursor. An exception is logged and keeps the rows read
     * so far.
     */
    private void loadMatchesFromDb() {
        LogUtils.debug("csy", "initData() ");
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(RSSProvider.CONTENT_URI, null,
                    "match_status=?", new String[]{"0"},
                    "match_time asc limit 20");
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndex("episode_id"));
                String json = cursor.getString(cursor.getColumnIndex("match_json"));
                RaceDetailEntity m = parseRaceDetail(json);
                // A row that cannot be parsed is skipped and reading goes on with the next row.
                if (m == null) {
                    continue;
                }
                races.add(m);
            }
        } catch (Exception e) {
            LogUtils.error("csy", "initData"+e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the parsed entity, or null when parsing throws; callers skip null results.
     */
    public static RaceDetailEntity parseRaceDetail(String json) {
        RaceDetailEntity detail = null;
        try {
            detail = (RaceDetailEntity) JsonParser.fromJson(json, new TypeToken<RaceDetailEntity>() {
            }.getType());
            return detail;
        } catch (Exception e) {
            LogUtils.error("csy", "error json \u89e3\u6790\u5355\u4e2a\u6bd4\u8d5b\u6570\u636e getMatchDetail"+e);
        }
        return detail;
    }

    private void refreshList(){
        // Cleared first so each resume reloads the rows instead of adding them again.
        races.clear();
        loadMatchesFromDb();
        if(races != null && races.size() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setData(races);

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer pairs with addObserver in initViews, so the manager no longer
        // calls this finished activity.
        RaceOrderManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data of any other type is ignored. An entity is added at the end of the list without
        // re-sorting by match time.
        if(data instanceof RaceDetailEntity){
            races.add((RaceDetailEntity)data);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }
}
