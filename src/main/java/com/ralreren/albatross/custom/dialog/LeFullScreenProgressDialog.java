/*
 * Shows a full-screen loading indicator by replacing ProgressDialog's content with
 * base_fullscreen_progress_dialog in the fProgressDialog style.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.ralreren.albatross.R;

/**
 * 类描述：	全屏加载窗口
 */

public class LeFullScreenProgressDialog extends ProgressDialog {


	public LeFullScreenProgressDialog(Context context) {
		super(context, R.style.fProgressDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fullscreen_progress_dialog);
		// Touches outside do not close it, but the back key still cancels it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

}
