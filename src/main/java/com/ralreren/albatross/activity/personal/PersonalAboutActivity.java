/*
 * Shows the About screen: the app version, an underlined feedback link and a hidden trigger on the
 * icon. Five taps on the icon within one second open PhoneInfoActivity, and tapping the link opens
 * a mail-app chooser prefilled for feedback. The tap history array is created in initListeners, so
 * the icon handler depends on that having run first.
 */
package com.ralreren.albatross.activity.personal;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.PhoneInfoActivity;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.utils.DeviceUtils;

/**
 * 关于我们界面
 */
public class PersonalAboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSendEmailTv;
    private long[] mClickTimes;

    @Override
    public void handleArguments(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_about;
    }

    @Override
    public void initViews() {
        mSendEmailTv = (TextView) findViewById(R.id.tv_send_email_id);
    }

    @Override
    public void initData2( LayoutInflater inflater) {
        setMiddleText(getString(R.string.title_about));
        setRightVisible(false);
        TextView versionTv = (TextView) findViewById(R.id.tv_version);
        // The version name is shown with a "v" prefix.
        versionTv.setText("v" + DeviceUtils.getVersionName(this));
        mSendEmailTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    @Override
    public void initListeners() {
        // Holds the uptime of the last five icon taps, oldest at index 0. The array length is the
        // number of taps needed.
        mClickTimes = new long[5];
        findViewById(R.id.mine_about_icon_id).setOnClickListener(this);
        mSendEmailTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mine_about_icon_id:
                //建议用SystemClock.uptimeMillis()，因为Date()是系统当前时间，当时间调整或者其它什么时候会有误差
                //而SystemClock.uptimeMillis()是手机开机到现在的时间
                System.arraycopy(mClickTimes, 1, mClickTimes, 0,  mClickTimes.length - 1);
                mClickTimes[mClickTimes.length - 1] = SystemClock.uptimeMillis();
                // The oldest of the last five taps must be no more than 1000 ms old. Example: taps
                // at 10000, 10200, 10400, 10600 and 10800 leave index 0 at 10000, which is at
                // least 10800 - 1000 = 9800, so the screen opens.
                if (mClickTimes[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    // Replaced with a fresh array so that the next trigger needs five new taps
                    // rather than one more.
                    mClickTimes = new long[5];
                    startActivity(new Intent(this, PhoneInfoActivity.class));
                    overridePendingTransition(R.anim.anim_right_to_left_in, 0);
                }
                break;
            case R.id.tv_send_email_id: //邮件反馈
                sendFeedbackEmail();
                break;
            default:
                break;
        }
    }

    /**
     * 调用手机上可以发邮件的软件
     */
    private void sendFeedbackEmail() {
        String adds[] = {"feedback@mail.example", ""};
        String subject = "示例高尔夫反馈";
        // Builds a plain-text ACTION_SEND intent with recipients, subject and an empty body.
        // Wrapping it in a chooser lets the user pick which installed app sends it.
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setType("text/plain");
        data.putExtra(Intent.EXTRA_EMAIL, adds);
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        data.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
    }
}
