/*
 * Displays a two-button dialog from the rss_dialog layout in the RssDialog style. onCreate finds
 * the title, message and button views. show() must call super.show() first, because that triggers
 * onCreate on first display; it then copies any non-empty title, message and button texts over the
 * layout defaults and attaches the click listeners. Builder only creates the dialog around the
 * given context.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.StringUtil;

/**
 * Basedialog
 */

public class BaseDialog extends Dialog{
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	/**
	 * Held until show(); a null or empty value leaves the layout's text unchanged.
	 */
	private String title;
	private String message;
	private String okText;
	private String cancelText;

	public BaseDialog(Context context) {
		super(context, R.style.RssDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rss_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_content);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	public void show() {
		super.show();

		if (StringUtil.isNotEmpty(title)) {
			titleView.setText(title);
		}

		if (StringUtil.isNotEmpty(message)) {
			messageView.setText(message);
		}

		if (StringUtil.isNotEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		}

		if (StringUtil.isNotEmpty(okText)) {
			okButton.setText(okText);
		}

		// Without a cancel listener, the cancel button still closes the dialog. The OK button gets
		// no such fallback and keeps whatever listener it already had.
		if (cancelListener != null) {
			cancelButton.setOnClickListener(cancelListener);
		} else {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		if (okListener != null) {
			okButton.setOnClickListener(okListener);
		}
	}

	public static class Builder {
		private BaseDialog dialog;

		public Builder(Context context) {
			dialog = new BaseDialog(context);
		}
	}
}
