/*
 * Adapter for reply rows under a competition-detail comment: fillItemView reads the Comment at the
 * given position and, when that Comment is non-null and no row is being reused, builds a
 * ReplyViewHolder, inflates the reply list-item layout and looks up its comment text view.
 */
package com.ralreren.albatross.adapter.compertition.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.BaseListAdapter;
import com.ralreren.albatross.entity.community.Comment;

/**
 * 赛事详情评论的回复
 */
public class CompDetailsCommentReply2 extends BaseListAdapter {

	public CompDetailsCommentReply2(Context context) {
		super(context);
	}

	@Override
	protected View fillItemView(View convertView, int position) {
		ReplyViewHolder holder;
		Comment comment = (Comment) items.get(position);
		if (comment != null) {
			if (convertView == null) {
				holder = new ReplyViewHolder();
				convertView = inflater.inflate(
						R.layout.match_details_comment_reply_list_item, null);
				holder.commentText = (TextView) convertView
						.findViewById(R.id.tv_comment);

			}
		}
		return null;
	}

	private class ReplyViewHolder {
		TextView commentText;
	}

}
