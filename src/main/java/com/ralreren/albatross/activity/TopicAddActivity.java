/*
 * Shows a server-loaded list of topics, lets the user search topics as they type, and lets them
 * create a custom topic. Whichever topic is chosen is posted on the default EventBus, and then the
 * screen closes. A refresh calls loadTopicList, typing or the keyboard search action calls
 * searchTopics, and the add button calls addCustomTopic once its checks pass; all three routes end
 * in selectTopic. The text and editor listeners write the shared fields searchWord and
 * showErrorToast, which the add button and the search callbacks then read. Four visibility helpers
 * switch the screen between the browse list, the search overlay with its mask, and the result
 * list.
 */
package com.ralreren.albatross.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.topic.TopicLocationAdapter;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.topic.TopicBeanEntity;
import com.ralreren.albatross.entity.topic.TopicCustomEntity;
import com.ralreren.albatross.entity.topic.TopicModel;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

public class TopicAddActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private AutoSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView locationList;
    private LinearLayout searchTitleLayout;
    private RelativeLayout searchViewLayout;
    private TextView cancelButton;
    private EditText searchInput;
    private ImageView clearButton;
    private LinearLayout searchResultLayout;
    private RecyclerView searchKeywordList;
    private View markView;
    private TextView addTopicButton;
    /**
     * Holds the latest search text. onTextChanged stores it untrimmed, then afterTextChanged and
     * the keyboard search action store it trimmed. The add button submits this value as the new
     * topic name.
     */
    private String searchWord = "";
    /**
     * Sent as the page number with both the list and the search requests. No shown code changes
     * it, so every request asks for page 0 with pageSize 20 entries.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Each text change sets it to true, and any editor action or a tap on a search result sets it
     * to false. The search callbacks show their "not found" toast on a network error or a parse
     * failure only while it is false. So only a search started from the keyboard action, with no
     * typing since, reports those failures.
     */
    private boolean showErrorToast = true;
    /**
     * Backs the browse adapter. The click listener reads it by adapter position, so it is replaced
     * together with the adapter.
     */
    private List<TopicBeanEntity> topicList;
    /**
     * Backs the search adapter in the same way, and is read by searchClickListener by position.
     */
    private List<TopicBeanEntity> searchResultList;
    /**
     * Kept so the previous listener can be removed before a new one is attached. Without that,
     * listeners would pile up and one tap would call selectTopic once for each of them.
     */
    private OnItemClickListener topicClickListener;
    private OnItemClickListener searchClickListener;

    @Override
    public void handleArguments(Bundle arguments) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_topic;
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.autoRefresh();
        locationList = (RecyclerView)findViewById(R.id.list_location);
        locationList.setLayoutManager(new LinearLayoutManager(this));
        searchTitleLayout = (LinearLayout)findViewById(R.id.layout_search_title);
        searchViewLayout = (RelativeLayout)findViewById(R.id.layout_search_view);
        markView = findViewById(R.id.view_mark);
        searchInput = (EditText)findViewById(R.id.search_title_auto_edit);
        clearButton = (ImageView)findViewById(R.id.search_title_delete);
        cancelButton = (TextView)findViewById(R.id.search_title_cancel);
        addTopicButton = (TextView)findViewById(R.id.tv_add_topic);
        searchResultLayout = (LinearLayout)findViewById(R.id.layout_list_result);
        searchKeywordList = (RecyclerView) findViewById(R.id.list_search_keyword);
        searchKeywordList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("添加标签");
        setRightVisible(false);
        setLeftVisible(true);
        setLeftText("取消");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing sets the flag back to true, so a failed search triggered by typing shows
                // no "not found" toast.
                showErrorToast = true;
                searchWord = s.toString();
                LogUtils.debug("onchange searchWord:" + searchWord);
                // A request goes out for every non-empty change, including whitespace-only text.
                // handleSearchResponse drops answers to queries that no longer match the input.
                if (StringUtil.isNotEmpty(searchWord) && searchWord.length() > 0) {
                    LogUtils.debug("searchWord:" + searchWord);
                    searchTopics(searchWord);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs even when the text becomes empty, so the result view shows. The clear
                // button relies on calling resetSearch afterwards to bring back the browse list.
                showSearchResults();
                // This trimmed value overwrites the untrimmed one set in onTextChanged, so the add
                // button and the clear-button toggle both see trimmed text.
                searchWord = searchInput.getText().toString().trim();
                if (StringUtil.isNotEmpty(searchWord)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action clears the flag, not only IME_ACTION_SEARCH, so later search
                // failures report a toast until the user types again.
                showErrorToast = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord = searchInput.getText().toString().trim();
                    if (StringUtil.isNotEmpty(searchWord)) {
                        searchTopics(searchWord);
                    } else {
                        ToastUtils.showToast(TopicAddActivity.this, getString(R.string.quiz_null_search));
                    }
                    KeyboardUtil.hideKeyboard(TopicAddActivity.this);
                }
                // Returning false marks the action as not consumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void initListeners() {
        searchTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchMode();
                AnalyticsUtil.trackEvent("app::topic_picker::search_entry");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSearchMode();
                KeyboardUtil.hideKeyboard(TopicAddActivity.this);
            }
        });
        // The mask view covers the browse list during search mode, and a tap on it leaves search
        // mode just like the cancel button does.
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSearchMode();
                KeyboardUtil.hideKeyboard(TopicAddActivity.this);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the text watcher, whose afterTextChanged shows the result
                // view. resetSearch runs after it, so its visibility settings win.
                searchInput.setText("");
                resetSearch();
            }
        });

        addTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty word does nothing and shows no message. Otherwise the length must be
                // between 2 and 10: for example "a" or an 11-character word gets the topic_add_tip
                // toast, while "ab" goes on to the NetworkUtils2.isValidText check.
                if (StringUtil.isNotEmpty(searchWord)) {
                    if (searchWord.length() >=2 && searchWord.length() <= 10) {
                        if (NetworkUtils2.isValidText(searchWord)) {
                            addCustomTopic(searchWord);
                            AnalyticsUtil.trackEvent("app::topic_picker::add_topic_entry");
                        } else {
                            ToastUtils.showToast(TopicAddActivity.this, getString(R.string.topic_error_tip));
                        }
                    } else {
                        ToastUtils.showToast(TopicAddActivity.this, getString(R.string.topic_add_tip));
                    }
                }
            }
        });
    }

    /**
     * Enters search mode over the browse list. It stops any running refresh indicator, but swipe
     * stays enabled until results are shown.
     */
    private void showSearchMode() {
        searchTitleLayout.setVisibility(View.GONE);
        searchViewLayout.setVisibility(View.VISIBLE);
        markView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        KeyboardUtil.showKeyboard(this, searchInput);
    }

    /**
     * Returns to browse mode and turns swipe-to-refresh back on. The input text and searchWord are
     * left unchanged.
     */
    private void exitSearchMode() {
        searchTitleLayout.setVisibility(View.VISIBLE);
        searchViewLayout.setVisibility(View.GONE);
        markView.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        searchResultLayout.setVisibility(View.GONE);
        searchKeywordList.setVisibility(View.GONE);
        locationList.setVisibility(View.VISIBLE);
    }

    /**
     * Turns off swipe-to-refresh so that pulling over the results does not reload the browse list.
     * It also hides the mask and the browse list behind the result views.
     */
    private void showSearchResults() {
        swipeRefreshLayout.setEnabled(false);
        searchTitleLayout.setVisibility(View.GONE);
        searchViewLayout.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.VISIBLE);
        searchKeywordList.setVisibility(View.VISIBLE);
        locationList.setVisibility(View.GONE);
        markView.setVisibility(View.GONE);
    }

    /**
     * Goes back to the browse list while keeping the search bar and the mask visible, so the user
     * stays in search mode with empty input.
     */
    private void resetSearch() {
        swipeRefreshLayout.setEnabled(true);
        searchResultLayout.setVisibility(View.GONE);
        searchKeywordList.setVisibility(View.GONE);
        locationList.setVisibility(View.VISIBLE);
        markView.setVisibility(View.VISIBLE);
    }

    /**
     * Every selection route ends here. It posts the entity on the default EventBus, hides the
     * keyboard and closes the screen.
     */
    private void selectTopic(TopicBeanEntity topicEntity) {
        EventBus.getDefault().post(topicEntity);
        KeyboardUtil.hideKeyboard(this);
        finish();
    }

    @Override
    public void onRefresh() {
        loadTopicList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the topic list with page and size only. On a non-empty answer it replaces the
     * adapter and click listener entirely rather than appending.
     */
    private void loadTopicList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        HttpUtils.request(ApiUrls.topicsUrl, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleTopicListResponse((String)result);
            }

            public void handleTopicListResponse(String result) {
                LogUtils.debug("===zed topic list:" + result);
                if (result != null) {
                    // The response is an envelope whose data holds a content list of
                    // TopicBeanEntity. The same shape is parsed by the search callback.
                    HttpRespObjectEntity<CommonEntity<TopicBeanEntity>> topicBeanEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<TopicBeanEntity>>>(){}.getType());
                    topicList = topicBeanEntity.getData().getContent();
                    // A null or empty list leaves the previous adapter and listener in place.
                    if (topicList != null && topicList.size() > 0) {
                        TopicLocationAdapter topicLocationAdapter = new TopicLocationAdapter(topicList, null);
                        locationList.setAdapter(topicLocationAdapter);
                        if (topicClickListener != null) {
                            locationList.removeOnItemTouchListener(topicClickListener);
                        }
                        topicClickListener = new OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Any exception from selecting the tapped item is ignored, so the
                                // tap simply has no effect.
                                try {
                                    selectTopic(topicList.get(position));
                                    AnalyticsUtil.trackEvent("app::topic_picker::select_item");
                                } catch (Exception e) {

                                }
                            }
                        };
                        locationList.addOnItemTouchListener(topicClickListener);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only network errors show a message here. The refresh indicator is stopped in
                // onFinished.
                NetworkUtils3.showNetworkError(TopicAddActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                // onFinished runs after either success or error, so the pull-to-refresh spinner
                // always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sends the same paging parameters plus the query under "sq". Because this runs on every
     * keystroke, several requests can be in flight at once.
     */
    private void searchTopics(final String query) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        params.put("sq", query);
        HttpUtils.request(ApiUrls.topicSearchUrl, params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSearchResponse((String)result);
            }

            public void handleSearchResponse(String result) {
                // Drops stale answers. For example, typing "go" sends "g" and then "go"; if the
                // "g" answer arrives after the input reads "go", it is ignored.
                if (!query.trim().equals(searchInput.getText().toString().trim())) {
                    return;
                }
                if (result != null) {
                    // Any non-null answer hides the add button, even one with no matches. Only a
                    // null result or a network error shows the button.
                    addTopicButton.setVisibility(View.GONE);
                    showSearchResults();
                    try {
                        LogUtils.debug("===zed topic search:" + result);
                        HttpRespObjectEntity<CommonEntity<TopicBeanEntity>> topicBeanEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<TopicBeanEntity>>>(){}.getType());
                        List<TopicBeanEntity> contentList = topicBeanEntity.getData().getContent();
                        if (contentList != null && contentList.size() > 0) {
                            // The list is stored in the field so the new click listener resolves
                            // positions against the list this adapter shows.
                            searchResultList = contentList;
                            // The query is passed to the adapter here, unlike the browse list,
                            // which passes null.
                            TopicLocationAdapter topicLocationAdapter = new TopicLocationAdapter(searchResultList, query);
                            searchKeywordList.setAdapter(topicLocationAdapter);
                            if (searchClickListener != null) {
                                searchKeywordList.removeOnItemTouchListener(searchClickListener);
                            }
                            searchClickListener = new OnItemClickListener() {
                                @Override
                                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    selectTopic(searchResultList.get(position));
                                    AnalyticsUtil.trackEvent("app::topic_picker::search::select_item");
                                    showErrorToast = false;
                                }
                            };
                            searchKeywordList.addOnItemTouchListener(searchClickListener);
                        } else {
                            // An empty result always shows this toast, whatever the flag says.
                            Toast.makeText(TopicAddActivity.this, "未找到对应标签", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A parse failure shows the toast only when the flag is false, meaning the
                        // search came from the keyboard action.
                        if (!showErrorToast) {
                            Toast.makeText(TopicAddActivity.this, "未找到对应标签", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    // A null result shows the add button, so the typed word can be created as a
                    // custom topic.
                    addTopicButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error also shows the add button, and shows the toast only for searches
                // started from the keyboard action.
                addTopicButton.setVisibility(View.VISIBLE);
                if (!showErrorToast) {
                    Toast.makeText(TopicAddActivity.this, "未找到对应标签", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                // Search requests also stop the refresh indicator when they finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows a loading indicator and posts a TopicModel as JSON to the same URL the list uses. The
     * model carries the name, type "CUSTOM" and the user id from UserCenterPrefs.
     */
    private void addCustomTopic(final String name) {
        showLoading();
        TopicModel topicModel = new TopicModel();
        topicModel.setName(name);
        topicModel.setType("CUSTOM");
        topicModel.setUser_id(UserCenterPrefs.getInstance(this).getUserId());
        HttpUtils.requestWithBody(ApiUrls.topicsUrl, null, GsonUtils.toJson2(topicModel), new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleCreateResponse((String)result);
            }

            public void handleCreateResponse(String result) {
                if (result != null) {
                    try {
                        // The reply's data is a TopicCustomEntity, not a list. Its name and id are
                        // copied into a TopicBeanEntity so subscribers receive the same type as
                        // when picking an existing topic.
                        HttpRespObjectEntity<TopicCustomEntity> topicBeanEntity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<TopicCustomEntity>>(){}.getType());
                        TopicCustomEntity customEntity = topicBeanEntity.getData();
                        // If the data is null, nothing happens: no toast and no selection. The
                        // user stays on the screen.
                        if (customEntity != null) {
                            addTopicButton.setVisibility(View.GONE);
                            TopicBeanEntity topicBeanEntity1 = new TopicBeanEntity();
                            topicBeanEntity1.setName(customEntity.getName());
                            topicBeanEntity1.setId(customEntity.getId());
                            selectTopic(topicBeanEntity1);
                        }
                    } catch (Exception e) {
                        Toast.makeText(TopicAddActivity.this, "标签添加失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TopicAddActivity.this, "标签添加失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(TopicAddActivity.this, "标签添加失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error and dismisses the loading indicator. onCancelled
                // does nothing itself.
                dismissLoading();
            }
        });
    }
}
