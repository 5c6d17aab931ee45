/*
 * Lets the user pick teaching tags, shown as one grid per server-side group, and submit the
 * choice. The local database table of TeachingTagsEntity, keyed by tag name, is the selection
 * state: a tap on a tag inserts or deletes its row, and every grid reads that table to draw
 * highlights. A pull-to-refresh fetches the groups and rebuilds the grids. The right button
 * submits the stored tags minus the tag passed in through the intent, putting that tag's id first.
 * The left button rewrites the table from the JSON passed in as "tagsCache" before closing.
 */
package com.ralreren.albatross.activity.teaching;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.view.GridViewForInner;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.teaching.TeachingTagsEntity;
import com.ralreren.albatross.entity.teaching.TeachingTagsGroupEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

public class TeachingTagsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private AutoSwipeRefreshLayout refreshLayout;
    private List<TeachingTagsGroupEntity> groups;
    private LinearLayout tagsContainer;
    private XDbManager dbManager;
    /**
     * The tag from the "TagsBean" intent extra. It is left out of every grid and out of the stored
     * selection, and its id heads the saved id list. getName is called on it without a null check,
     * so the extra must be present.
     */
    private TeachingTagsEntity tagsBean=null;
    /**
     * JSON from the "tagsCache" extra, holding a list response of TeachingTagsEntity. It is read
     * only on cancel; while it stays empty, cancelling leaves the database as it is.
     */
    private String tagsCache="";
    private List<TeachingTagsEntity> cachedTags=null;
    @Override
    public void handleArguments(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tags_main;
    }

    @Override
    public void initViews() {
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.autoRefresh();
        tagsContainer = (LinearLayout) findViewById(R.id.rv_tags_main);
        // Read after the refresh is set up. It is used only when tags are drawn or saved, not when
        // the refresh starts.
        tagsBean=(TeachingTagsEntity)getIntent().getSerializableExtra("TagsBean");
        tagsCache=getIntent().getStringExtra("tagsCache");
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("");
        setRightText("完成");
        setLeftVisible(true);
        setLeftText("取消");
        // Only set here, yet the grids' bind and click code and onRightClick use it, so this must
        // run before any tag is shown or the right button is pressed.
        dbManager=XDbManager.getInstance();
    }



    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The table holds only tagged-on names, because taps delete a row or add one, so every row
        // counts as selected. Example: with 7 rows, one of them the passed-in tag, 6 remain and
        // the save goes ahead.
        List<TeachingTagsEntity> tags=dbManager.findAllIgnoringErrors(TeachingTagsEntity.class);
        tags=excludeByName(tags,tagsBean.getName());
        // The limit of 6 is checked after the passed-in tag is removed, so that tag never counts
        // toward it.
        if(tags!=null&&tags.size()>6){
            ToastUtils.showToast(TeachingTagsActivity.this,"选中标签不能超过6个");
        }else{
            saveTags(tags);
        }
    }

    @Override
    protected void onLeftClick() {
        cacheTagsLocally();
        super.onLeftClick();
    }

    // Restores the tag selection passed in as JSON into the local database
    private void cacheTagsLocally(){
        try {
            if(StringUtil.isNotEmpty(tagsCache)){
                // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // TeachingTagsEntity items instead of maps.
                HttpRespNorListEntity entity=GsonUtils.fromJson2(tagsCache,new TypeToken<HttpRespNorListEntity<TeachingTagsEntity>>(){}.getType());
                if(entity!=null){
                    List<TeachingTagsEntity> data=entity.getData();
                    if(data!=null&&data.size()>0){
                        try {
                            // The table is cleared and refilled only when a user id exists.
                            // Otherwise it keeps whatever was tapped during this visit.
                            String userId = UserUtils.getUserId(this);
                            if (StringUtil.isNotEmpty(userId)) {
                                // Deleting first drops tags chosen in this visit that are not in
                                // the cache. Items are then saved under their name, the same key
                                // the grids look up.
                                dbManager.deleteAll(TeachingTagsEntity.class);
                                for(TeachingTagsEntity item:data){
                                    dbManager.saveOrUpdateWithBindingId(item, item.getName());
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRefresh() {
        loadTagGroups();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A GET with no parameters. Its string body is parsed in handleResponse, and onFinished or
     * onCancelled stops the spinner.
     */
    private void loadTagGroups() {
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.get(ApiUrls.teachingGroupsUrl, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                refreshLayout.setRefreshing(false);
            }

            public void handleResponse(String s) {
                LogUtils.debug("===dev topic list:" + s);
                if (s != null) {
                    HttpRespObjectEntity<CommonEntity<TeachingTagsGroupEntity>> tagsGroupEntities =
                            GsonUtils.fromJson2(s, new TypeToken<HttpRespObjectEntity<CommonEntity<TeachingTagsGroupEntity>>>() {
                            }.getType());
                    // A body that fails to parse, or has no data, returns early and keeps the
                    // grids already on screen.
                    if (tagsGroupEntities == null || tagsGroupEntities.getData() == null) {
                        return;
                    }
                    groups = tagsGroupEntities.getData().getContent();
                    // An empty or missing group list also leaves the earlier grids in place. Only
                    // a non-empty list clears and rebuilds them.
                    if (groups != null && groups.size() > 0) {
                        renderGroups(groups);
                    }
                }
            }
        });
    }

    /**
     * Clears the container, then for each group inflates a title plus inner grid and wraps it in a
     * new LinearLayout. A group with no tags gets its title but no adapter.
     */
    private void renderGroups(List<TeachingTagsGroupEntity> groups) {
        tagsContainer.removeAllViews();
        for (int i = 0; i < this.groups.size(); i++) {
            TeachingTagsGroupEntity teachingTagsGroupEntity = groups.get(i);
            LinearLayout child = new LinearLayout(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View body = inflater.inflate(R.layout.teach_tags_group_gridview_item, null);
            TextView tagName = (TextView) body.findViewById(R.id.tv_tag_name);
            GridViewForInner tags = (GridViewForInner) body.findViewById(R.id.gv_item);
            tagName.setText(this.groups.get(i).getName());
            List<TeachingTagsEntity> tagsEntities = this.groups.get(i).getTags();
            if (tagsEntities != null && tagsEntities.size() > 0) {
                TagsAdapter adapter = new TagsAdapter(this, this.groups.get(i).getTags());
                tags.setAdapter(adapter);
            }
            child.addView(body);
            tagsContainer.addView(child);
        }
    }

    /**
     * Returns a new list, leaving the input untouched, and compares names with equals, so each tag
     * must have a non-null name. Example: names [A, B, C] with name B give [A, C].
     */
    private List<TeachingTagsEntity> excludeByName(List<TeachingTagsEntity> tags, String name){
        List<TeachingTagsEntity> excludeList=new ArrayList<>();
        for(TeachingTagsEntity tag:tags){
            if(!tag.getName().equals(name)){
                excludeList.add(tag);
            }
        }
        return excludeList;
    }

    private void saveTags(List<TeachingTagsEntity> tags) {
        String ids = "";
        if (tags != null) {
            // An empty list of remaining tags is refused.
            if (tags.size() == 0) {
                ToastUtils.showToast(this,"至少选择一个标签");
                return;
            }
            // Joins the ids with commas and no trailing comma. Example: ids 3 and 5 give "3,5".
            for (int i = 0; i < tags.size(); i++) {
                if (i != tags.size() - 1) {
                    ids += tags.get(i).getId() + ",";
                } else {
                    ids += tags.get(i).getId();
                }
            }
            // The passed-in id goes first. Example: with tagsBean id 9, "3,5" becomes "9,3,5".
            if (tagsBean != null) {
                if (StringUtil.isNotEmpty(ids)) {
                    ids = tagsBean.getId() + "," + ids;
                } else {
                    ids += tagsBean.getId();
                }
            }
            String userId = UserUtils.getUserId(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", userId);
            // The id list travels in the URL path and the user id as the "userid" parameter. A
            // failure shows a retry toast and keeps the screen open.
            HttpUtils.put(ApiUrls.teachingTagsUrl + "/" + ids, params, null, new Callback.CommonCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleSaveResult((String) result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showToast(TeachingTagsActivity.this,"标签同步失败，请重试");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                // Any successful response counts as saved; the body is only logged. After finish,
                // an empty TeachingTagsEntity is posted on EventBus as a signal to subscribers.
                public void handleSaveResult(String s) {
                    LogUtils.debug("===dev put tags result:" + s);
                    ToastUtils.showToast(TeachingTagsActivity.this,"标签保存成功");
                    finish();
                    EventBus.getDefault().post(new TeachingTagsEntity());
                }
            });
        }
    }

    /**
     * One adapter per group grid. It holds a filtered copy of that group's tags without the
     * passed-in tag.
     */
    class TagsAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        List<TeachingTagsEntity> tags;

        public TagsAdapter(Context context, List<TeachingTagsEntity> tags) {
            this.inflater = LayoutInflater.from(context);
            this.tags = excludeByName(tags,tagsBean.getName());
            this.context = context;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int i) {
            return getTagAt(i);
        }

        public TeachingTagsEntity getTagAt(int index) {
            return this.tags.get(index);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final TagViewHolder holder;
            // Rows are recycled: a new row gets its holder stored as its tag, and a reused row
            // reads that holder back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.teach_tags_group_item, viewGroup, false);
                holder = new TagViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_tag_content);
                convertView.setTag(holder);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }
            final TeachingTagsEntity tag = (TeachingTagsEntity) this.getItem(i);
            if (tag != null) {
                holder.nameView.setText(tag.getName());
                // The selection is re-read from the database on every bind. Both branches are
                // needed, because a recycled row may still show the previous tag's state.
                if(dbManager.findById(TeachingTagsEntity.class, tag.getName())!=null){
                    holder.nameView.setSelected(true);
                }else {
                    holder.nameView.setSelected(false);
                }
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the stored row by tag name. Only adding a tag sends the
                        // analytics event.
                        if (dbManager.findById(TeachingTagsEntity.class, tag.getName()) != null) {
                            dbManager.deleteByObject(tag, tag.getName());
                        } else {
                            dbManager.saveOrUpdateWithBindingId(tag, tag.getName());
                            try {
                                Map<String,String> maps=new HashMap<>();
                                maps.put("tag_id", tag.getTag_id());
                                maps.put("tag_name", tag.getName());
                                AnalyticsUtil.trackEvent("app::teaching::tag:tag_clicked");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Redraws only this group's grid, so the new highlight shows there right
                        // away.
                        TagsAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

        private final class TagViewHolder {
            TextView nameView;
        }
    }
}
