package com.letv.loginsdk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.loginsdk.R;

import java.util.List;
import java.util.Map;

/** The saved accounts on the share-login page: the login name, with a loading view shown while signing in. */
public class ShowAccountNumberAdapter extends BaseAdapter {
    private List<Map<String, String>> list;
    private final Context context;

    public ShowAccountNumberAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setList(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.letv_show_account_item, parent, false);
        }
        convertView.findViewById(R.id.text_loading_layout).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.button_item_showaccount)).setText(list.get(position).get("KEY_LOGIN_NAME"));
        return convertView;
    }
}
