/*
 * Shows a loading indicator in the RssDialog style, using base_progress_dialog in place of
 * ProgressDialog's own layout.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.ralreren.albatross.R;

/**
 * 类描述：	加载窗口
 */

public class LeProgressDialog extends ProgressDialog {

	public LeProgressDialog(Context context) {
		super(context,R.style.RssDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_progress_dialog);
		// The back key cancels; outside touches are ignored.
		setCanceledOnTouchOutside(false);
		setCancelable(true);


	}


}
