/*
 * An About screen that shows the app version and an underlined feedback link, which opens an email
 * chooser. It also has a hidden entry: five taps on the icon within one second open
 * PhoneInfoActivity. The taps are tracked in clickTimes, a sliding window of the last five tap
 * times that setListeners allocates and onClick shifts on every icon tap.
 */
package com.ralreren.albatross.activity.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.activity.PhoneInfoActivity;
import com.ralreren.albatross.utils.DeviceUtils;

public class MineAboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The last five icon tap times in uptime milliseconds, oldest at index 0. A zero means no tap
     * in that slot yet.
     */
    private long[] clickTimes;
    private TextView emailView;

    @Override
    public void initData2(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_about_activity_layout;
    }

    @Override
    public void findViews() {
        emailView = (TextView) findViewById(R.id.tv_send_email_id);
    }

    @Override
    public void initViews(LayoutInflater layoutInflater) {
        setMiddleImage(R.mipmap.me_about_image_about);
        setRightVisible(false);
        ((TextView) findViewById(R.id.tv_version)).setText("v"+ DeviceUtils.getVersionName(this));
        emailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
    }

    @Override
    public void setListeners() {
        // Allocated before the click listeners are attached, so onClick never sees a null window.
        clickTimes = new long[5];
        findViewById(R.id.mine_about_icon_id).setOnClickListener(this);
        emailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send_email_id:
                sendFeedbackEmail();
                break;
            case R.id.mine_about_icon_id:
                // Drops the oldest time by shifting left and puts the current tap in the last
                // slot.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the five taps is at most 1000 ms old. For taps at 0,
                // 200, 400, 600 and 800 ms, index 0 holds 0, which is at least 800 − 1000, so the
                // page opens.
                if(clickTimes[0] >= (SystemClock.uptimeMillis() - 1000L)) {
                    // Clearing the window makes the next sequence start again from five fresh
                    // taps.
                    clickTimes = new long[5]; // 重置
                    startActivity(new Intent(MineAboutActivity.this, PhoneInfoActivity.class));
                    overridePendingTransition(R.anim.right_left_in, 0);
                }
                break;
        }
    }

    /**
     * 发送用户回馈邮件
     */
    private void sendFeedbackEmail() {
        String[] recipients = new String[]{"feedback@mail.example", ""};
        String[] subjects = new String[]{"示例高尔夫反馈"};
        // A plain-text ACTION_SEND with recipients, subject and an empty body. The chooser lists
        // every app that can handle it.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, subjects[0]);
        emailIntent .putExtra(android.content.Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "请选择邮件发送软件"));
    }
}
