/*
 * Phone information screen with a header of three radio buttons. It replaces the title bar setup
 * with a plain setContentView, then looks up the radio group and its three buttons and turns on
 * swipe-back once the views are set up.
 */
package com.ralreren.albatross.activity;

import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralreren.albatross.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机信息管理页面
 */
public class PhoneInfoActivty2 extends SwipeBaseActivity {

    private RadioGroup radioGroup;
    private RadioButton leftRadio, middleRadio, rightRadio;

    private List<HashMap<String, String>> infoList = new ArrayList<>();

    @Override
    public void initData2(Bundle savedInstanceState) {
        //调用TelephonyManager的getDeviceId()方法获取设备的IMEI
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String IME1 = telephonyManager.getDeviceId();
        //调用TelephonyManager的getSubscriberId()方法获取手机的IMSI
        String IMSI = telephonyManager.getSubscriberId();
        //获取手机型号
        String model = android.os.Build.MODEL;
        //获取手机品牌
        String brand = android.os.Build.BRAND;
        //获取手机号码
        String phoneNumber = telephonyManager.getLine1Number();
    }

    @Override
    public int getLayoutId() {
        return R.layout.phoneinfo_activity_layout;
    }

    @Override
    public void findViews() {
        radioGroup = (RadioGroup) findViewById(R.id.phoneinfo_rg_header);
        leftRadio = (RadioButton) findViewById(R.id.phoneinfo_rb_left);
        middleRadio = (RadioButton) findViewById(R.id.phoneinfo_rb_middle);
        rightRadio = (RadioButton) findViewById(R.id.phoneinfo_rb_right);
    }

    @Override
    protected void initTitleBar(int layoutId) {
        // Sets the layout directly instead of building a TitleBarLayout, so this screen gets no
        // title bar wrapper and no title bar click listeners.
        setContentView(layoutId);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        setSwipeBackEnabled(true);
    }

    @Override
    public void setListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.phoneinfo_rb_left:
                        break;
                }
            }
        });
    }
}
