/*
 * Backs a share-and-publish screen that reads a ShareData object from the launching intent and
 * fills in the share fields: the current time, an empty remark, the "MATCH" source type and the
 * shared item's id. The title bar shows cancel and publish, with the middle title hidden.
 * onRightClick, the publish handler, has no body.
 */
package com.ralreren.albatross.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.BaseActivity;
import com.ralreren.albatross.share.ShareData;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.Date;

public class ShareCommentActivity extends BaseActivity {

    private EditText contentView;
    private TextView titleView;
    private SimpleDraweeView imageView;

    private String createTime;
    private String remark;
    private String sourceType;
    private String shareId;

    @Override
    public void initData2(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The ShareData arrives as a Serializable extra under "extra_share_data".
        ShareData shareData = (ShareData) bundle.getSerializable("extra_share_data");

        // All four fields are set only when share data is present; otherwise they stay null.
        if (shareData != null) {
            // The creation time is the moment this screen sets up its data, formatted by
            // DateUtils2.formatFullDateTime.
            createTime = DateUtils2.formatFullDateTime(new Date());
            remark = "";
            sourceType = "MATCH";
            shareId = String.valueOf(shareData.id);


        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_comment;
    }

    @Override
    public void findViews() {
        contentView = (EditText) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        imageView = (SimpleDraweeView) findViewById(R.id.iv_image);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // The left title-bar text reads as cancel and the right as publish; a right-side click
        // goes to onRightClick.
        setLeftText(getString(R.string.button_cancel));
        setRightText(getString(R.string.publish));
        setMiddleVisible(false);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onRightClick() {
    }
}
