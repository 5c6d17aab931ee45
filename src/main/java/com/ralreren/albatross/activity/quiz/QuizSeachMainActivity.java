/*
 * Runs a user search screen: while the input is empty it lists stored search history, and each
 * non-empty change of the text queries the user search endpoint and fills the result list. A
 * submitted search (search key or history pick) instead opens the page of the user whose nickname
 * equals the keyword, or shows the no-result panel. The searchSubmitted and suppressErrors flags
 * carry the intent of the latest user action from the listeners into the asynchronous response
 * handling. keyword, userResults and historyItems are shared between the listeners, the response
 * code and the history panel. initData2 and initListeners use the views bound in initViews.
 */
package com.ralreren.albatross.activity.quiz;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.serach.SearchHistoryAdapter;
import com.ralreren.albatross.adapter.serach.SearchUserAdapter;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.db.DbHelper;
import com.ralreren.albatross.entity.CommonEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.search.SearchHistoryItem;
import com.ralreren.albatross.entity.search.SearchUserEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.PageJumpUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索主页入口
 */
public class QuizSeachMainActivity extends BaseActivity {

    private TextView cancelView;

    private LinearLayout nullResultLayout;
    private LinearLayout resultLayout;
    private LinearLayout historyLayout;

    private ListView keywordList;
    private ListView historyList;

    private EditText keywordEdit;
    private ImageView clearButton;

    private LinearLayout deleteDetailLayout;
    private TextView deleteFunctionView;
    private TextView deleteAllView;
    private TextView deleteOverView;

    /**
     * Trimmed input text, refreshed in afterTextChanged and on the search key; openMatchedUser
     * compares nicknames against it when a response arrives.
     */
    private String keyword = "";
    /**
     * Sent as the page index of every request; nothing in this class changes it, so each search
     * asks for page 0.
     */
    private int page = 0;

    private DbHelper database;
    private List<SearchUserEntity> userResults;
    /**
     * Names only, in the order given to the history adapter, so a history row position indexes
     * straight into this list.
     */
    private List historyItems;
    private SearchUserAdapter userAdapter;
    private SearchHistoryAdapter historyAdapter;

    /**
     * Starts true so failed searches made while typing leave the panels alone. The search key, a
     * result click and a history pick set it to false, and no code here sets it back to true.
     */
    private boolean suppressErrors = true;
    /**
     * When true, the next search opens the matching user's page instead of filling the list. The
     * search key and history picks set it; it is cleared once that search has started.
     */
    boolean searchSubmitted = false;

    @Override
    public void handleArguments(Bundle intentArgument) {
        // This screen draws its own search bar with a cancel button, so the base title bar is
        // turned off.
        setUseTitleBar(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_quiz_search_main;
    }

    @Override
    public void initViews() {
        cancelView = (TextView) findViewById(R.id.search_title_cancel);

        nullResultLayout = (LinearLayout) findViewById(R.id.layout_null_result);
        resultLayout = (LinearLayout) findViewById(R.id.layout_list_result);
        historyLayout = (LinearLayout) findViewById(R.id.layout_list_history);

        keywordList = (ListView) findViewById(R.id.list_search_keyword);
        historyList = (ListView) findViewById(R.id.list_search_history);

        keywordEdit = (EditText) findViewById(R.id.search_title_auto_edit);
        clearButton = (ImageView) findViewById(R.id.search_title_delete);

        deleteDetailLayout = (LinearLayout) findViewById(R.id.layout_detele_detail);
        deleteFunctionView = (TextView) findViewById(R.id.layout_detele_function);
        deleteAllView = (TextView) findViewById(R.id.tv_detele_all);
        deleteOverView = (TextView) findViewById(R.id.tv_detele_over);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        database = DbHelper.getInstance();

        // The adapter reports when its last entry is gone, and the whole history panel is hidden
        // then.
        historyAdapter = new SearchHistoryAdapter(this, new SearchHistoryAdapter.HistoryEmptyListener() {
            @Override
            public void onEmpty() {
                historyLayout.setVisibility(View.GONE);
            }
        });
        historyList.setAdapter(historyAdapter);

        showHistory();

        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for programmatic setText calls. A history pick relies on that:
                // it sets searchSubmitted first, then sets the text, and the search starts here.
                String key = s.toString();
                if (StringUtil.isNotEmpty(key)) {
                    showResultList();
                    try {

                        LogUtils.debug("=====:" + searchSubmitted);
                        // The flag is copied and cleared before searching, so only this one change
                        // counts as submitted and later keystrokes search normally.
                        // openMatchedUser runs in the asynchronous response, after
                        // afterTextChanged has refreshed keyword.
                        boolean submitted = searchSubmitted;
                        searchSubmitted = false;
                        searchUsers(key, submitted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clearing the text, by backspace or the clear button, goes back to the
                    // history panel.
                    showHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = keywordEdit.getText().toString().trim();
                if (StringUtil.isNotEmpty(keyword)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both flags change for any editor action, but only the search action does work.
                // searchSubmitted is reset at the end whatever happens.
                suppressErrors = false;
                searchSubmitted = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = keywordEdit.getText().toString().trim();
                    if (StringUtil.isNotEmpty(keyword)) {
                        // An explicit search passes true directly, and the keyword is saved to
                        // history before the response arrives.
                        searchUsers(keyword, searchSubmitted);
                        SearchHistoryItem history = new SearchHistoryItem();
                        history.setName(keyword);
                        saveHistoryItem(history, keyword);
                    } else {
                        ToastUtils.show(QuizSeachMainActivity.this, getString(R.string.quiz_null_search));
                    }
                    KeyboardUtil.hideKeyboard(QuizSeachMainActivity.this);
                }
                searchSubmitted = false;
                // Returning false lets the system run its default handling of the action as well.
                return false;
            }
        });
    }

    /**
     * A fresh adapter replaces the old one on every text change, so results from the previous
     * keyword disappear until the new response fills this one.
     */
    private void showResultList() {
        nullResultLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        userAdapter = new SearchUserAdapter(this);
        keywordList.setAdapter(userAdapter);
    }

    private void showNullResult() {
        resultLayout.setVisibility(View.GONE);
        nullResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds historyItems from the database each time and leaves delete mode, so the panel
     * always reflects what is stored.
     */
    private void showHistory() {
        nullResultLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        hideDeleteDetail();

        historyItems = new ArrayList<>();
        List list = database.findAll(SearchHistoryItem.class);
        if (list != null && list.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            for (Object obj : list) {
                SearchHistoryItem item = (SearchHistoryItem) obj;
                historyItems.add(item.getName());
            }
            historyAdapter.updateItems(historyItems);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private void saveHistoryItem(SearchHistoryItem history, String key) {
        // once more than 7 entries are stored, drop the first one before saving
        List list = database.findAll(SearchHistoryItem.class);
        // With 8 entries stored, one is removed first, leaving 7 before the save. If the delete
        // throws, it is only logged and the save still runs.
        if (list != null && list.size() > 7) {
            try {
                database.delete(SearchHistoryItem.class, ((SearchHistoryItem) list.get(0)).getName());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("====删除多余历史记录：" + e);
            }
        }

        // The keyword itself is passed as the storage key alongside the item.
        database.save(history, key);
    }

    /**
     * Hides all three panels without touching historyItems, so the list contents are refreshed the
     * next time showHistory runs.
     */
    private void clearAllHistory() {
        database.deleteAll(SearchHistoryItem.class);
        nullResultLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Page size is fixed at 10. The loading indicator appears only for submitted searches, but
     * onFinished dismisses it after every request.
     */
    private void searchUsers(final String key, final boolean submited) {
        if (submited) showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("sq", key);/// 搜索字符串
        map.put("page", String.valueOf(page));/// 当前页
        map.put("size", String.valueOf(10));/// 每页条数
        HttpUtils.request(ApiUrls.userSearchUrl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures show the no-result panel only after the user has submitted
                // something or picked a row.
                if (!suppressErrors) showNullResult();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }

            public void handleResponse(String result) {
                try {
                    HttpRespObjectEntity<CommonEntity<SearchUserEntity>> obj = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<CommonEntity<SearchUserEntity>>>() {
                    }.getType());
                    LogUtils.debug("=========QUIZ_SEARCH_USER:" + result);
                    // Code 1 marks success. An empty or missing content list shows the no-result
                    // panel for submitted searches. A null data field throws and is handled by the
                    // catch below.
                    if (obj != null && obj.getCode() == 1) {
                        userResults = obj.getData().getContent();
                        if (userResults != null && userResults.size() > 0) {
                            // userResults is kept in the field because the result-row click
                            // handler looks users up in it by position.
                            if (submited) openMatchedUser(userResults);
                            else userAdapter.updateList(userResults);
                        } else if (submited) {
                            showNullResult();
                        }
                    }
                } catch (Exception e) {
                    if (!suppressErrors) showNullResult();
                }
            }
        });
    }

    /**
     * Opens the first user whose nickname equals keyword exactly, as judged by StringUtil.isEqual.
     * For keyword "abc" and results "abcd", "abc", the second is opened. If nothing matches, the
     * no-result panel is shown even though results came back.
     */
    private void openMatchedUser(List<SearchUserEntity> userResults) {
        for (SearchUserEntity user : userResults) {
            if (StringUtil.isEqual(keyword, user.getNickname())) {
                PageJumpUtils.openUserPage(this, user.getUserId(), user.getNickname());
                return;
            }
        }
        showNullResult();
    }

    /**
     * Normal mode: the delete controls are hidden, the single delete entry is shown, and the
     * adapter leaves delete mode.
     */
    private void hideDeleteDetail() {
        deleteDetailLayout.setVisibility(View.GONE);
        deleteFunctionView.setVisibility(View.VISIBLE);
        historyAdapter.setDeleteMode(false);
    }

    /**
     * Delete mode swaps the single delete entry for the detail row holding "delete all" and
     * "done", and puts the adapter into delete mode.
     */
    private void showDeleteDetail() {
        deleteDetailLayout.setVisibility(View.VISIBLE);
        deleteFunctionView.setVisibility(View.GONE);
        historyAdapter.setDeleteMode(true);
    }

    @Override
    public void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text triggers onTextChanged, which switches back to the history
                // panel.
                keywordEdit.setText("");
                searchSubmitted = false;
            }
        });

        keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                suppressErrors = false;
                // The row position indexes userResults directly, which matches because the adapter
                // was filled from that same list.
                SearchUserEntity user = userResults.get(pos);
                String name = user.getNickname();
                if (StringUtil.isNotEmpty(name)) {
                    SearchHistoryItem history = new SearchHistoryItem();
                    history.setName(name);
                    // Only a non-empty nickname is saved to history; the user page opens either
                    // way.
                    saveHistoryItem(history, name);
                }
                PageJumpUtils.openUserPage(QuizSeachMainActivity.this, user.getUserId(), name);
            }
        });

        deleteFunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDetail();
            }
        });

        deleteOverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDeleteDetail();
            }
        });

        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearConfirm();
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Both flags are set before setText so that the text change it triggers runs as a
                // submitted search.
                String name = (String) historyItems.get(pos);
                if (StringUtil.isNotEmpty(name)) {
                    searchSubmitted = true;
                    suppressErrors = false;
                    keywordEdit.setText(name);
                }
            }
        });
    }

    /**
     * Wipes all stored history only after the user confirms; cancelling leaves history untouched.
     */
    private void showClearConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.quiz_delete_all_content));
        dialog.setOkText(getString(R.string.address_delete_sure));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                clearAllHistory();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
