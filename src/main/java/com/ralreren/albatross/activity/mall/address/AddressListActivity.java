/*
 * Lists the logged-in user's saved addresses and, on leaving, returns the entry whose id matches
 * selectedId to the caller. The selection starts from the "selected_id" intent extra, and every
 * onResume starts a refresh that reloads the whole list from the server into the shared addresses
 * list shown by the adapter. Results that come back with request code 4 either move the selection
 * or, for operation 16, remove the matching local entry and send the new first address to the
 * server. Back and the left button both go through returnSelection, which finishes with the
 * matching entry as result data, or without data if nothing matches.
 */
package com.ralreren.albatross.activity.mall.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.mall.address.AddressListAdapter;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.custom.AutoSwipeRefreshLayout;
import com.ralreren.albatross.custom.CustomLoadMoreView;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.address.AddressEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ActivityNavigator;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "AddressListActivity";
    private RecyclerView recyclerView;
    private TextView addButton;
    private AutoSwipeRefreshLayout refreshLayout;

    /**
     * The loaded list; it is cleared and refilled in place on each load, passed to the adapter,
     * and edited directly by onActivityResult.
     */
    private List<AddressEntity> addresses;
    private AddressListAdapter adapter;
    /**
     * Id to return on exit; may be null when the extra is absent, in which case returnSelection
     * finds no match and sets no result.
     */
    private String selectedId;


    @Override
    public void handleArguments(Bundle arguments) {
        addresses = new ArrayList<>();
        adapter = new AddressListAdapter(this);
        selectedId = getIntent().getStringExtra("selected_id");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    public void initViews() {
        refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.address_list);
        addButton = (TextView) findViewById(R.id.address_add);
    }

    @Override
    public void initData2(LayoutInflater layoutInflater) {
        setMiddleText("选择收货地址");
        setRightVisible(false);

        adapter.setLoadMoreView(new CustomLoadMoreView());

        // Inflated against the list's parent with attachToRoot false, so it gets that parent's
        // layout params while the adapter decides where the view is shown.
        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty,
                (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here reloads after every return from another screen; onActivityResult runs
        // before onResume, so local edits made there are replaced by the server's list once the
        // load returns.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 with RESULT_OK and non-null data is handled; a missing "operation"
        // extra defaults to 0 and falls to the default case, which does nothing.
        if (requestCode == 4
                && resultCode == RESULT_OK) {
            if (null != data) {
                int opCode = data.getIntExtra("operation", 0);
                AddressEntity da = (AddressEntity) data
                        .getSerializableExtra("entity");
                switch (opCode) {
                    case 8:
                        // For operation 8 the selection moves to the returned entity only when it
                        // is flagged as default.
                        if (da != null && da.getIsDefault()) {
                            selectedId = da.getId();
                        }
                        break;


                    case 16:
                        AddressEntity needUpdateAddress = null;
                        if (da != null) {
                            // the last local entry with the deleted address's id
                            for (AddressEntity a : addresses) {
                                if (a.getId().equals(da.getId())) {
                                    needUpdateAddress = a;
                                }
                            }
                            if (needUpdateAddress != null) {
                                addresses.remove(needUpdateAddress);
                            }
                            // With entries left, the first one takes over: it gets the selection
                            // if the removed id was selected, the default flag if the removed
                            // entry was default, and is sent to the server even when neither
                            // changed. Example: list [A, B, C] with B selected and B returned
                            // gives [A, C], and selectedId becomes A's id.
                            if (addresses.size() > 0) {
                                AddressEntity newAddress = addresses.get(0);
                                if (da.getId().equals(selectedId)) {
                                    selectedId = newAddress.getId();
                                }
                                if (da.getIsDefault()) {
                                    newAddress.setIsDefault(true);
                                }
                                updateAddress(newAddress);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }

    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        // onClick handles the add button here and passes every other view id to BaseActivity.
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_add:
                ActivityNavigator.goToNewAddress(this);
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onLeftClick() {
        returnSelection();
    }

    @Override
    public void onBackPressed() {
        returnSelection();
    }

    private void returnSelection() {
        for (AddressEntity entity : addresses) {
            // Each match calls setResult again, so if several entries share the selected id, the
            // last one's intent is the result.
            if (entity.getId().equals(selectedId)) {
                Intent intent = new Intent();
                intent.putExtra("data", entity);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    private void loadAddresses() {
        // When logged out nothing is fetched; only the spinner is stopped and the list stays as it
        // was.
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            LogOut.i(TAG, "url" + String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()));
            HttpUtils.get(String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleAddresses(result);
                }

                public void handleAddresses(String result) {
                    LogOut.i(TAG, "getUserAddresses::result::" + result);
                    // An empty body closes the screen with RESULT_OK and no data; a non-empty body
                    // that fails to parse or has null data leaves the list unchanged.
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespNorListEntity<AddressEntity> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespNorListEntity<AddressEntity>>() {

                        }.getType());
                        if (entity != null && entity.getData() != null) {
                            // Clearing and refilling keeps the same list object, which
                            // onActivityResult and returnSelection also read.
                            addresses.clear();
                            addresses.addAll(entity.getData());
                            adapter.setNewData(addresses);
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                    if (NetworkUtils3.isNetworkAvailable(AddressListActivity.this)) {
                    }
                    // Any request error closes the screen with RESULT_OK and no data, whatever the
                    // network state.
                    setResult(RESULT_OK);
                    finish();
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onFinished() {
                    // Runs after success or error, so the spinner stops on every outcome.
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    private void updateAddress(AddressEntity item) {
        // With a null item or no login, no request is sent and no loading indicator appears.
        if (UserCenterPrefs.getInstance(this).isLoggedIn() && item != null) {
            showLoading();
            LogOut.i(TAG, "url" + String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()));
            // Sends the whole item as JSON to the userAddressesFormat3 URL built from the user id;
            // the reply does not change the local list or the selection.
            HttpUtils.sendJson(String.format(ApiUrls.userAddressesFormat3, UserCenterPrefs.getInstance(this).getUserId()), null, GsonUtils.toJson2(item), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleUpdateResult(result);
                }

                public void handleUpdateResult(String result) {
                    LogOut.i(TAG, "updateAddress::result::" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity<AddressEntity> entity = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<AddressEntity>>() {

                        }.getType());
                    }
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                    NetworkUtils3.isNetworkAvailable(AddressListActivity.this);
                    LogOut.i(TAG, "addressUpdateTask" + ex.getMessage());
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onFinished() {
                    // Pairs with the showLoading call above so the indicator closes whether the
                    // request succeeds or fails.
                    dismissLoading();
                }
            });
        }

    }

    @Override
    public void onRefresh() {
        loadAddresses();
    }

    /**
     * Exposes the current selection, which returnSelection also reads when building the result.
     */
    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

}
