/*
 * Shows a one-button notice whose title, text and button label are chosen by an integer type given
 * at construction. onCreate inflates migration_dialog and runs applyType to fill the three strings
 * from resources or literals, then binds them; applyContent adds colour spans for type 2 only.
 * Clicking the button hands the view to the caller's listener and then dismisses. setContent can
 * replace the text afterwards.
 */
package com.ralreren.albatross.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.StringUtil;

/**
 * 类描述：	老用户升级登录Dialog
 */

public class MigrationDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private View.OnClickListener nextListener;
	private int type;
	private String content, title, buttonText;
	private TextView titleView;
	private TextView contentView;
	/**
	 * Only read when type 5 builds its text, so changing it later does not alter a shown dialog.
	 */
	private int delaySeconds = 3;

	public MigrationDialog(Context context, int type, View.OnClickListener nextListener) {
		super(context, R.style.RssDialog);
		this.context = context;
		this.nextListener = nextListener;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.migration_dialog);
		// Must run before the strings are bound. A type outside 1 to 6 leaves the title, content
		// and button text null.
		applyType(type);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		Button next = (Button) findViewById(R.id.btn_next);
		titleView.setText(title);
		next.setText(buttonText);
		next.setOnClickListener(this);
		applyContent(contentView);
	}

	private void applyType(int type) {
		switch (type) {
			// bind account
			case 1:

				title = context.getString(R.string.bind_title);
				content = context.getString(R.string.bind_content);
				buttonText = context.getString(R.string.bind_btn_txt);

				break;
			// migration from old account
			case 2:

				title = context.getString(R.string.migration_title);
				content = context.getString(R.string.migration_content);
				buttonText = context.getString(R.string.migration_btn_txt);

				break;
			// migration succeeded
			case 3:

				title = context.getString(R.string.migration_success_title);
				content = context.getString(R.string.migration_success_content);
				buttonText = context.getString(R.string.migration_success_btn);

				break;
			// migration failed
			case 4:

				title = context.getString(R.string.migration_failed_title);
				content = context.getString(R.string.migration_failed_content);
				buttonText = context.getString(R.string.migration_failed_btn_txt);
				break;

			// exchange succeeded
			case 5:
				title = "提示";
				content = "兑换成功," + delaySeconds + "秒后消失";
				buttonText = "关闭";
				break;

			// exchange failed
			case 6:
				title = "提示";
				content = "兑换失败";
				buttonText = "关闭";
				break;

		}

	}

	private void applyContent(TextView contentView) {
		if (2 == type) {
			SpannableString spannableString = new SpannableString(content);
			// Colours characters 3 to 7 and the last six. With a 20-character string, the second
			// span covers indices 14 to 19. The migration_content string must be at least eight
			// characters long, or setSpan throws.
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ef3b31")), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ef3b31")), content.length() - 6, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setText(spannableString);
		} else {
			contentView.setText(content);
		}
	}

	/**
	 * 替换对话框内容
	 */
	public void setContent(String content) {
		// Ignored before onCreate has found the content view, and also for null or empty text.
		if (StringUtil.isNotEmpty(content) && contentView != null) {
			contentView.setText(content);
		}
	}

	@Override
	public void onClick(View view) {
		// The listener runs while the dialog is still showing; dismiss follows even if the
		// listener opens another dialog.
		nextListener.onClick(view);
		dismiss();

	}


}
