/*
 * Shows a cancel/confirm dialog and forwards each button click to a callback supplied by the
 * caller. Both constructors fix the same layout, which is inflated only in onCreate. There the
 * title, cancel and sure views are looked up, and both buttons get the same kind of click
 * listener. setCallback must be called before either button is clicked, and a click does not close
 * the dialog in this code.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.R;

/**
 *
 * 自定义弹出框
 */

public class CustomDialog extends Dialog{
    private Context context;//上下文引用
    private TextView titleView;//标题
    private TextView cancelButton;//取消
    private TextView sureButton;//确定
    private String title;//标题显示内容
    private int layoutResId;//弹出框Id
    private DialogCallback callback;//回调


    //自定义布局构造函数
    public CustomDialog(Context context, int themeResId){
        super(context,themeResId);
        this.context=context;
        this.layoutResId= R.layout.dialog_logout_layout;

    }
    /**
     * 自定义布局构造函数
     * @param context 上下文
     */
    public CustomDialog(Context context){
        super(context);
        this.context=context;
        this.layoutResId= R.layout.dialog_logout_layout;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Inflating with a null parent means the root's layout params are not applied. The view then
     * becomes the dialog window's content.
     */
    private void initView(){
        //加载布局
        View view = LayoutInflater.from(context).inflate(layoutResId,null);
        //初始化控件
        titleView = (TextView) view.findViewById(R.id.dialog_title_id);
        if(title!=null && title!="") {
            titleView.setText(title);
        }
        cancelButton = (TextView) view.findViewById(R.id.logout_cancel_id);
        sureButton = (TextView) view.findViewById(R.id.logout_sure_id);
        // 为按钮绑定点击事件监听器
        cancelButton.setOnClickListener(new CustomDialogClickListener());
        sureButton.setOnClickListener(new CustomDialogClickListener());
        setContentView(view);
    }


    public interface DialogCallback{
        void onCancel();
        void onSure();
    }

    public void setCallback(DialogCallback callback){
        this.callback=callback;
    }
    // 单击事件的监听器
    private class CustomDialogClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // One listener class serves both buttons and tells them apart by view id. It then
            // calls the matching callback method, and clicks on any other id are ignored.
            switch (v.getId()) {
                case R.id.logout_cancel_id:
                    callback.onCancel();
                    break;
                case R.id.logout_sure_id:
                    callback.onSure();
                    break;
                default:
                    break;
            }


        }
    }
}
