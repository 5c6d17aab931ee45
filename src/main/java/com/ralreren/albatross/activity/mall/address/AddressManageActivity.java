/*
 * Lets a signed-in user create, edit, mark as default or delete one shipping address, then returns
 * the outcome to the calling screen through setResult and closes. The launching intent decides the
 * mode: handleArguments reads the edit flag and the existing entity, and initData2 fills the form
 * from that entity. onRightClick validates the fields, copies them into that entity or a new one,
 * and sends it to the server. Province, city and district live in separate fields that only the
 * prefill and the area picker write, and they are copied into the entity at save time. A network
 * callback finishes the activity only when the parsed response code is 1; otherwise the screen
 * stays open.
 */
package com.ralreren.albatross.activity.mall.address;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.address.AddressPicker;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.address.AddressEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AssetUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.letv.loginsdk.utils.UITools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.HttpMethod;

/**
 * 地址管理
 */
public class AddressManageActivity extends BaseActivity {

    private final String TAG = "AddressManageActivity";

    private EditText addresseeNameInput;
    private EditText phoneInput;
    private EditText detailAddressInput;
    private TextView addressView;
    private TextView deleteView;
    private TextView defaultView;
    /**
     * False means create mode. It is set only from the launching intent and chooses between
     * updateAddress and addAddress, and whether the default and delete controls are shown.
     */
    private boolean isEdit = false;
    /**
     * The entity being edited. It is null in create mode until the first valid save builds one. In
     * edit mode it stays the intent's copy, whose area fields change only when a save copies the
     * picked values in.
     */
    private AddressEntity address;
    /**
     * Current area selection shown in addressView. It is seeded from the entity when editing and
     * overwritten by each complete pick, so an edit saved without reopening the picker keeps the
     * stored area.
     */
    private String province;
    private String city;
    private String district;

    @Override
    public void handleArguments(Bundle bundle) {
        // A missing extra defaults to false, so a plain launch opens create mode.
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        if (isEdit) {
            // Read only in edit mode. An edit launch without this extra leaves address null: that
            // disables prefill, default-setting and delete, and a save then builds a new entity
            // yet still goes through updateAddress.
            address = (AddressEntity) getIntent().getSerializableExtra("address");
        }
        LogOut.i(TAG, "mIsEdit::" + isEdit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_manage;
    }

    @Override
    public void initViews() {
        addresseeNameInput = (EditText) findViewById(R.id.addressee_name);
        addressView = (TextView) findViewById(R.id.address);
        phoneInput = (EditText) findViewById(R.id.addressee_phone);
        detailAddressInput = (EditText) findViewById(R.id.address_detail);
        deleteView = ((TextView) findViewById(R.id.address_delete));
        defaultView = (TextView) findViewById(R.id.default_address_set);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText(isEdit ? "编辑收货地址" : "新建收货地址");
        setRightText("保存");
        // The default and delete controls are made visible only when editing; otherwise they keep
        // whatever visibility the layout gives them.
        if (isEdit) {
            defaultView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }
        if (isEdit && address != null) {
            addresseeNameInput.setText(address.getFullName());
            phoneInput.setText(address.getContactMobile());
            detailAddressInput.setText(address.getDetailAddress());
            province = address.getProvince();
            city = address.getCity();
            district = address.getDistrict();
            addressView.setText(formatAddress(address.getProvince(), address.getCity(), address.getDistrict()));
        }
    }

    @Override
    public void initListeners() {
        addressView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        defaultView.setOnClickListener(this);

        // Leaving any of the three inputs runs its check, so a toast can appear before saving;
        // nothing stops focus from moving.
        addresseeNameInput.setOnFocusChangeListener(focusChangeListener);
        phoneInput.setOnFocusChangeListener(focusChangeListener);
        detailAddressInput.setOnFocusChangeListener(focusChangeListener);
        // The emoji filter is attached to the name and detail inputs only; the phone input has
        // none.
        addresseeNameInput.setFilters(filters);
        detailAddressInput.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address:
                pickArea();
                break;
            case R.id.default_address_set:
                setDefaultAddress();
                break;
            case R.id.address_delete:
                requestDelete();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onRightClick() {
        // Without a stored user id, the save tap does nothing and shows no message.
        if (StringUtil.isEmpty(UserCenterPrefs.getInstance(this).getUserId())) {
            return;
        }
        // The checks short-circuit in this order, so only the first failing field shows its toast.
        if (checkName() && checkPhone() && checkDetailAddress() && checkArea()) {
            // These defaults apply only to a newly created entity; an edited one keeps its own
            // type, default flag, user id and country.
            if (address == null) {
                address = new AddressEntity();
                address.setType("MALL");
                address.setIsDefault(false);
                address.setUserId(UserCenterPrefs.getInstance(this).getUserId());
                address.setCountry("中国");
            }
            // Form values are copied in on every valid save, overwriting what the entity held.
            address.setFullName(addresseeNameInput.getText().toString());
            address.setProvince(province);
            address.setCity(city);
            address.setDistrict(district);
            address.setContactMobile(phoneInput.getText().toString());
            address.setDetailAddress(detailAddressInput.getText().toString());
            LogOut.i(TAG, "addressEntity::" + address.toString());

            if (isEdit) {
                updateAddress();
            } else {
                addAddress();
            }
        }
    }

    /**
     * 选择省市区
     */
    public void pickArea() {
        // A new task is created per tap, since an AsyncTask instance can execute only once.
        CityPickerTask cityPickerTask = new CityPickerTask();
        // In edit mode the picker opens on the entity's stored area. Picks do not update that area
        // until a save, so reopening the picker before saving starts from the original area, not
        // the last pick.
        if (isEdit && address != null) {
            cityPickerTask.execute(address.getProvince(), address.getCity(), address.getDistrict());
        } else {
            // Create mode starts the picker at a fixed initial selection.
            cityPickerTask.execute("北京市", "北京市", "朝阳区");
        }
    }

    private String formatAddress(String province, String city, String county) {
        // Joins the three parts with single spaces; for example 北京市, 北京市, 朝阳区 give "北京市 北京市 朝阳区".
        // checkArea later tests only this label text.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(province).append(" ").append(city).append(" ").append(county);
        return stringBuffer.toString();
    }

    // -----------private methods-----------

    private void updateAddress() {
        // Also reached from the set-default dialog, so the same login and entity guards apply
        // there.
        if (!UserCenterPrefs.getInstance(this).isLoggedIn() || address == null) {
            return;
        }
        LogOut.i(TAG, "url" + String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()));
        // The entity is serialized to JSON as the request body and sent with HttpUtils.put to the
        // userAddressesFormat3 URL, filled with the user id.
        HttpUtils.put(String.format(ApiUrls.userAddressesFormat3, UserCenterPrefs.getInstance(AddressManageActivity.this).getUserId()), null
                , GsonUtils.toJson2(address), new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                onResult(s);
            }

            public void onResult(String result) {
                LogOut.i(TAG, "updateAddress::result::" + result);
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<AddressEntity> jsonObject = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<AddressEntity>>() {
                    }.getType());
                    // Only code 1 counts as success; an empty body or any other code ends without
                    // a message and leaves the screen open.
                    if (jsonObject != null && jsonObject.getCode().intValue() == 1) {
                        Intent intent = new Intent();
                        // Returns the locally held entity, not the server's copy, tagged with
                        // operation 8 so the caller can tell it apart from a delete (16).
                        intent.putExtra("entity", address);
                        intent.putExtra("operation", 8);
                        setResult(RESULT_OK, intent);
                        ToastUtils.showToast(AddressManageActivity.this, "保存成功");
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure shows the shared request-error message and leaves the form as
                // it is.
                NetworkUtils3.showRequestError(AddressManageActivity.this);
                LogOut.i(TAG, "addressUpdateTask" + throwable.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void addAddress() {
        if (!UserCenterPrefs.getInstance(this).isLoggedIn() || address == null) {
            return;
        }
        // Unlike updateAddress, no HTTP method is named here. The body is the same JSON
        // serialization of the entity, sent to the userAddressesFormat2 URL.
        HttpUtils.request(String.format(ApiUrls.userAddressesFormat2, UserCenterPrefs.getInstance(AddressManageActivity.this).getUserId()), null
                , GsonUtils.toJson2(address), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onResult(s);
            }

            public void onResult(String result) {
                LogOut.i(TAG, "addAddress::result::" + result);
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespObjectEntity<AddressEntity> jsonObject = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<AddressEntity>>() {
                    }.getType());
                    if (jsonObject != null && jsonObject.getCode().intValue() == 1) {
                        Intent intent = new Intent();
                        // The caller gets the server's returned entity under "data", with no
                        // operation code, instead of the local one.
                        intent.putExtra("data", jsonObject.getData());
                        setResult(RESULT_OK, intent);
                        ToastUtils.showToast(AddressManageActivity.this, "添加成功");
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                NetworkUtils3.showRequestError(AddressManageActivity.this);
                LogOut.i(TAG, "addAddress" + throwable.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void deleteAddress() {
        // Relies on requestDelete having checked login, a non-null entity and a non-empty id. The
        // URL carries both the user id and the address id, and no body is sent.
        HttpUtils.request(HttpMethod.DELETE, String.format(ApiUrls.userAddressFormat, UserCenterPrefs.getInstance(this).getUserId(), address.getId()), null
                , new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                onResult(s);
            }

            public void onResult(String result) {
                LogOut.i(TAG, "deleteAddress::result::" + result);
                if (StringUtil.isNotEmpty(result)) {
                    // The delete response's data is parsed as a plain String and used only for the
                    // code check.
                    HttpRespObjectEntity<String> jsonObject = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<String>>() {
                    }.getType());
                    if (jsonObject != null && jsonObject.getCode().intValue() == 1) {
                        Intent intent = new Intent();
                        // Sends back the deleted local entity with operation 16.
                        intent.putExtra("entity", address);
                        intent.putExtra("operation", 16);
                        setResult(RESULT_OK, intent);
                        ToastUtils.showToast(AddressManageActivity.this, "删除成功");
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                NetworkUtils3.showRequestError(AddressManageActivity.this);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setDefaultAddress() {
        // Only an existing, loaded address can be made default.
        if (!isEdit || address == null) {
            return;
        }
        // An address that is already default just gets a notice, and no request is sent.
        if (address.getIsDefault()) {
            UITools.showToast(this, "已经设置默认");
        } else {
            showSetDefaultDialog();
        }
    }

    private void requestDelete() {
        // Delete needs a login, an entity and a server id; a missing id ends without a message.
        if (!UserCenterPrefs.getInstance(this).isLoggedIn() || address == null)
            return;
        if (StringUtil.isEmpty(address.getId())) {
            return;
        }
        showDeleteDialog();
    }

    // ---------check methods------------

    private boolean checkName() {
        // Accepts 1 to 10 characters as counted by the untrimmed Editable length, so a name made
        // only of spaces passes. An 11-character name shows the maximum-length toast.
        if (addresseeNameInput.getText().length() <= 0) {
            ToastUtils.showToast(AddressManageActivity.this, "请输入收货人姓名");
            return false;
        } else if (addresseeNameInput.getText().length() > 10) {
            ToastUtils.showToast(AddressManageActivity.this, "最多输入10个字符");
            return false;
        }
        return true;
    }

    private boolean checkPhone() {
        // The trimmed input must be exactly 11 characters and also pass
        // NetworkUtils2.isValidPhone. For example, "138 0000 0000" is 13 characters and fails
        // before the second test runs.
        if (phoneInput.getText().toString().trim().length() != 11 || !NetworkUtils2.isValidPhone(phoneInput.getText().toString().trim())) {
            ToastUtils.showToast(AddressManageActivity.this, "请输入正确手机号码格式");
            return false;
        }
        return true;
    }

    private boolean checkArea() {
        // Tests only the displayed label, which is filled by the prefill or by a complete pick.
        if (StringUtil.isEmpty(addressView.getText().toString().trim())) {
            ToastUtils.showToast(AddressManageActivity.this, "请选择省市区");
            return false;
        }
        return true;
    }

    private boolean checkDetailAddress() {
        // The trimmed length must be at least 5; "  abcd  " trims to 4 characters and fails.
        if (detailAddressInput.getText().toString().trim().length() < 5) {
            ToastUtils.showToast(AddressManageActivity.this, "详细地址请最少输入5个字符");
            return false;
        }
        return true;
    }

    // -------------inner classes---------------------

    /**
     * 省市区选择器
     */
    private class CityPickerTask extends AsyncTask<String, Void, ArrayList<AddressPicker.Province>> {

        /**
         * Initial picker selection; any part not passed stays an empty string.
         */
        private String provinceName = "";
        private String cityName = "";
        private String countyName = "";

        @Override
        protected ArrayList<AddressPicker.Province> doInBackground(String... params) {
            if (params != null) {
                // Fills the selection from however many names were given, and a count outside 1 to
                // 3 leaves all three empty. pickArea always passes three.
                switch (params.length) {
                    case 3:
                        provinceName = params[0];
                        cityName = params[1];
                        countyName = params[2];
                        break;
                    case 2:
                        provinceName = params[0];
                        cityName = params[1];
                        break;
                    case 1:
                        provinceName = params[0];
                        break;
                }
            }

            //获取数据
            ArrayList<AddressPicker.Province> data = new ArrayList<>();
            try {
                // Reads and parses the bundled city.json off the UI thread; any exception is
                // printed and leaves the list empty.
                String json = AssetUtils.readAssetFile(AddressManageActivity.this, "city.json");
                data.addAll(JSON.parseArray(json, AddressPicker.Province.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<AddressPicker.Province> data) {
            // Runs on the UI thread. An empty list means the data could not be loaded, so a toast
            // is shown instead of the picker.
            if (data.size() > 0) {
                AddressPicker picker = new AddressPicker(AddressManageActivity.this, data);
                // The county column is kept visible so a pick can include a district.
                picker.setHideCounty(false);
                picker.setSelectedItem(provinceName, cityName, countyName);
                picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(AddressPicker.Province province, AddressPicker.City city, AddressPicker.County county) {
                        // A pick without a county is ignored, leaving the previous area fields and
                        // label unchanged.
                        if (county != null) {
                            AddressManageActivity.this.province = province.getAreaName();
                            AddressManageActivity.this.city = city.getAreaName();
                            AddressManageActivity.this.district = county.getAreaName();

                            addressView.setText(formatAddress(province.getAreaName(), city.getAreaName(), county.getAreaName()));
                        }
                    }
                });
                picker.show();
            } else {
                Toast.makeText(AddressManageActivity.this, "数据初始化失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private InputFilter emojiFilter = new InputFilter() {

        // Matches code points U+1F000 to U+1F7FF, written as surrogate-pair ranges, and the
        // symbols U+2600 to U+27FF.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches over the whole source rather than start..end, and any hit rejects the entire
            // insertion: pasting "abc" followed by an emoji inserts nothing. Returning null keeps
            // the source unchanged.
            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {
                return "";
            }

            return null;
        }
    };

    /**
     * Declared after emojiFilter; field initializers run in declaration order during construction,
     * so the array holds a non-null filter before initListeners uses it.
     */
    private InputFilter[] filters = {emojiFilter};

    /**
     * One listener serves all three inputs, dispatching on view id and validating only when focus
     * is lost.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.addressee_name:
                    if (!hasFocus) {
                        checkName();
                    }
                    break;
                case R.id.addressee_phone:
                    if (!hasFocus) {
                        checkPhone();
                    }
                    break;
                case R.id.address_detail:
                    if (!hasFocus) {
                        checkDetailAddress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showSetDefaultDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.address_update_title));
        dialog.setOkText(getString(R.string.address_delete_sure));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The flag is set on the local entity before the request and is not reset if the
                // request fails. The dialog closes without waiting for the response.
                address.setIsDefault(true);
                // On success, updateAddress returns this entity with operation 8, the same as a
                // normal edit.
                updateAddress();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.address_delete_title));
        dialog.setOkText(getString(R.string.address_delete_sure));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The dialog closes at once; the activity finishes only in the delete callback, on
                // code 1.
                deleteAddress();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
}
