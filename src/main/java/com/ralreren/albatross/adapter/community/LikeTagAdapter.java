/*
 * Feeds a list-style view with liked users interleaved with separators. For n likes it reports
 * 2n−1 cells: even cells show a nickname as a clickable UserLinkSpan, and odd cells show a
 * disabled " , ". setLikes copies the caller's elements into the adapter's own list and refreshes
 * it, so the view only changes when setLikes is called again.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.community.UserLinkSpan;
import com.ralreren.albatross.entity.community.LikeBean;

import java.util.ArrayList;
import java.util.List;

class LikeTagAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LikeBean> likes;
    private Context context;

    LikeTagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        likes = new ArrayList<>();
    }

    // 偶数位显示用户名，奇数位显示分隔符
    @Override
    public int getCount() {
        // Example: 3 likes give 5 cells (name, separator, name, separator, name); an empty list
        // gives 0, which avoids the −1 that 0 * 2 − 1 would produce.
        return likes != null && !likes.isEmpty() ? likes.size() * 2 - 1 : 0;
    }

    public LikeBean getLike(int position) {
        // Integer division maps a name cell and the separator after it to the same like, e.g.
        // positions 2 and 3 both map to index 1.
        return likes.get(position / 2);
    }

    @Override
    public Object getItem(int position) {
        return getLike(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikeTagViewHolder viewHolder = null;
        // A new view gets a holder stored in its tag; a recycled view reuses that holder.
        if (convertView == null) {
            viewHolder = new LikeTagViewHolder();
            convertView = inflater.inflate(R.layout.community_like_tag_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name_tag);
            viewHolder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LikeTagViewHolder) convertView.getTag();
        }
        if (position % 2 == 0) {
            if (getLike(position) != null && getLike(position).getSourceUser() != null) {
                String name = getLike(position).getSourceUser().getNickname();
                // Names over nine characters become the first nine plus "...", and the span covers
                // the shortened name.
                if (name.length() > 9) {
                    name = name.substring(0, 9) + "...";
                }
                SpannableString spanName = new SpannableString(name);
                UserLinkSpan span = new UserLinkSpan(context,
                        getLike(position).getSourceUser().getUserId(), name, getLike(position).getSourceUser().getAvatarUri());
                spanName.setSpan(span, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.nameView.setText(spanName);
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.community_item_follow));
                // Set again here because a recycled view may last have been a disabled separator.
                viewHolder.nameView.setEnabled(true);
            }
        } else {
            viewHolder.nameView.setText(" , ");
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.font_light_color_bg_normal));
            // Separators are disabled and shown in a light color, so they are not taken for names.
            viewHolder.nameView.setEnabled(false);
        }
        return convertView;
    }

    void setLikes(List<LikeBean> likes) {
        this.likes.clear();
        // A null argument just empties the list, and the view shows nothing.
        if (likes != null) this.likes.addAll(likes);
        notifyDataSetChanged();
    }

    private class LikeTagViewHolder {
        TextView nameView;
    }
}
