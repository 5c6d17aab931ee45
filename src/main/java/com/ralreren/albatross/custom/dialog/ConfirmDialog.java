/*
 * Shows an OK/Cancel dialog from rss_dialog and reports the choice through ConfirmCallback.
 * onCreate wires both buttons to the dialog's own onClick and lets an outside touch cancel it. The
 * text setters do not touch the views directly: each posts a message to a Handler bound to the
 * thread that built the dialog, and handleMessage picks the target view by the message code.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreren.albatross.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private static int defaultTheme = R.style.RssDialog;
	
	private TextView titleView;
	private TextView contentView;
	private Button okButton;
	private Button cancelButton;
	
	/**
	 * Created with no explicit Looper, so it runs on the looper of the thread that constructed the
	 * dialog. Text changes take effect only after the posting call returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0x0010:
				titleView.setText((String)msg.obj);
				break;
			case 0x0011:
				contentView.setText((String)msg.obj);
				break;
			case 0x0012:
				okButton.setText((String)msg.obj);
				break;
			case 0x0013:
				cancelButton.setText((String)msg.obj);
			}
		}	
	};
	
	public static interface ConfirmCallback {
		void onConfirm();
		
		void onCancel();		
	}
	
	public static class Builder {
		private Context context;
		
		public Builder(Context context) {
			this.context = context;
		}
		
	}
	
	private ConfirmCallback callback;
	
	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}
	
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public ConfirmDialog(Context context) {
		this(context, defaultTheme);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rss_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		contentView = (TextView) findViewById(R.id.dialog_content);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// An outside touch closes the dialog without passing through onClick, so the callback is
		// not told.
		setCanceledOnTouchOutside(true);
	}
	
	public void setTitle(String title) {
		Message msg = handler.obtainMessage();
		msg.what = 0x0010;
		msg.obj = title;
		handler.sendMessage(msg);
	}

	public void setContent(String content) {
		Message msg = handler.obtainMessage();
		msg.what = 0x0011;
		msg.obj = content;
		handler.sendMessage(msg);
	}
	
	public void setOkText(String okText) {
		Message msg = handler.obtainMessage();
		msg.what = 0x0012;
		msg.obj = okText;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		// Cancel dismisses before notifying, while OK leaves the dialog open, so closing after a
		// confirm is up to the callback.
		switch(view.getId()) {
		case R.id.btn_cancel:
			dismiss();
			callback.onCancel();
			break;
		case R.id.btn_ok:
			callback.onConfirm();
			break;
		}	
	}
	
}
