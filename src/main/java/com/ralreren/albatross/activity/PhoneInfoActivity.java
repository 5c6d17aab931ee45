/*
 * Shows a read-only list of device and app details, with one row per fixed label. handleArguments
 * builds the adapter and fills the value list through loadPhoneInfo. initData2 later hands that
 * list to the adapter, and the adapter pairs each value with the label at the same index. So the
 * order of values added in loadPhoneInfo has to match the order of labels.
 */
package com.ralreren.albatross.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneInfoActivity extends BaseActivity {

    private InfoAdapter adapter;
    private List<String> infoValues;
    private ListView listView;
    private Context context;
    /**
     * Row captions indexed by list position: labels[i] is shown beside the i-th entry that
     * loadPhoneInfo adds, so adding, removing or reordering a value needs the same change here.
     */
    private String[] labels = new String[]{"设备名称","系统名称","系统版本","手机模式","Buddle ID","应用程序版本","VersionCode"
    , "CDE技术支持码", "个推clientId"};
    private String deviceId;
    private String model;
    private String product;
    private String device;
    private String packageName;
    private String versionName;
    private String versionCode;
    private String subscriberId;
    private HashMap<String, String> infoMap;
    private List<HashMap<String, String>> infoMapList;
    private TelephonyManager telephonyManager;

    @Override
    public void handleArguments(Bundle bundle) {
        context = this;
        adapter = new InfoAdapter(context);
        infoValues = new ArrayList<>();
        infoMap = new HashMap<>();
        infoMapList = new ArrayList<>();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        loadPhoneInfo();
    }

    /**
     * Appends values in label order: telephony device id, then Build.MODEL, PRODUCT and DEVICE,
     * package name, version name, version code, subscriber id and ApiUrls.extraPath. That makes
     * nine entries when both package lookups succeed.
     */
    private void loadPhoneInfo() {
        // Both telephony values come from the TelephonyManager fetched in handleArguments, which
        // must run before this method.
        deviceId = telephonyManager.getDeviceId();
        infoValues.add(deviceId);

        model = android.os.Build.MODEL;
        infoValues.add(model);

        product = Build.PRODUCT;
        infoValues.add(product);

        device = Build.DEVICE;
        infoValues.add(device);

        packageName = getPackageName();
        infoValues.add(packageName);

        // If this lookup throws, nothing is appended for the version name, so the value list
        // becomes shorter than labels.
        try {
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
            infoValues.add(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // versionCode is an int, and concatenating it with an empty string turns it into text
            // for the string list.
            versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode + "";
            infoValues.add(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        subscriberId = telephonyManager.getSubscriberId();
        infoValues.add(subscriberId);

        infoValues.add(ApiUrls.extraPath);
    }

    @Override
    public int getLayoutId() {
        return R.layout.phone_info_activity_layout;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.phone_info_list_id);
    }

    /**
     * Shows a title bar without its right item. setAdapter needs listView, which initViews
     * assigns, and the adapter, which handleArguments creates.
     */
    @Override
    public void initData2(LayoutInflater inflater) {
        setUseTitleBar(true);
        setRightVisible(false);
        setMiddleText("彩蛋");
        listView.setAdapter(adapter);
        // infoValues is already filled by loadPhoneInfo, so this call shows every row at once.
        adapter.setItems(infoValues);

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    /**
     * Adapter over the value list that takes each row's caption from the outer labels array rather
     * than from its items.
     */
    private class InfoAdapter extends BaseListAdapter<String> {

        private InfoAdapter(Context context) {
            super(context);
        }

        /**
         * Recycles rows with the view-holder pattern: a new row is inflated and its two TextViews
         * are stored in its tag, and a reused row gets them back from the tag. The holder is never
         * rebuilt.
         */
        @Override
        protected View getItemView(View convertView, int position) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.phone_info_list_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.phone_info_list_item_name_id);
                holder.valueView = (TextView) convertView.findViewById(R.id.phone_info_list_item_value_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position indexes both labels and items, so it must stay below the length of each.
            holder.nameView.setText(labels[position]);
            holder.valueView.setText(items.get(position));

            return convertView;
        }

        private class ViewHolder {
            private TextView nameView;
            private TextView valueView;
        }
    }

}
