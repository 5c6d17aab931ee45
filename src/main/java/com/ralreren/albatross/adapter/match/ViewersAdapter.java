/*
 * RecyclerView adapter for a strip of visitor avatars in one of two styles fixed at construction.
 * setData copies the given users into the adapter's own list and stores the source tag, name and
 * position, which bindHolder passes to the full visitor list when the last avatar of the NO_NAME
 * style is tapped. The framework callbacks onCreateViewHolder, onBindViewHolder and onViewRecycled
 * each forward to createHolder, bindHolder and recycleHolder.
 */
package com.ralreren.albatross.adapter.match;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ViewersAdapter extends RecyclerView.Adapter {

    private String logTag = "ViewersAdapter";
    private Context context;
    private ViewerStyle style;
    /**
     * This list is created in the constructor and only cleared and refilled after that, so the
     * caller's list is never kept.
     */
    private List<UserBean> users;
    private String sourceTag = "";
    private String sourceName;
    private int sourcePosition;

    public ViewersAdapter(Context context, ViewerStyle style) {
        this.context = context;
        this.style = style;
        this.users = new ArrayList<>();
    }

    /**
     * Clears first, so a null argument leaves an empty list. notifyDataSetChanged then rebinds
     * every row with the new source values.
     */
    public void setData(List<UserBean> users, String sourceTag, String sourceName, int sourcePosition) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        this.sourceTag = sourceTag;
        this.sourceName = sourceName;
        this.sourcePosition = sourcePosition;
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored. A null style would throw in the switch, and any style without its own
     * case falls back to the normal layout.
     */
    public ViewerHolder createHolder(ViewGroup parent, int viewType) {
        ViewerHolder holder;
        switch (style) {
            case NO_NAME:
                holder = new ViewerHolder(LayoutInflater.from(context).inflate(R.layout.activity_visitors_no_name_list_item, parent, false));
                break;
            case NORMAL:
                holder = new ViewerHolder(LayoutInflater.from(context).inflate(R.layout.activity_visitors_normal_list_item, parent, false));
                break;
            default:
                holder = new ViewerHolder(LayoutInflater.from(context).inflate(R.layout.activity_visitors_normal_list_item, parent, false));
        }
        return holder;
    }

    public void bindHolder(ViewerHolder holder, final int position) {
        final UserBean userEntity = users.get(position);
        if (userEntity != null) {
            switch (style) {
                case NO_NAME:
                    // The avatar value "moreimage" marks a "more" tile. It shows a local drawable
                    // instead of loading a URL.
                    if ("moreimage".equals(userEntity.getAvatarUri())) {
                        holder.avatarView.setImageResource(R.drawable.game_detaile_btn_more);
                    } else {
                        ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                                .setUrl(userEntity.getAvatarUri())
                                .setDraweeView(holder.avatarView).build());
                    }
                    break;
                case NORMAL:
                    // Visibility is set on every bind because rows are recycled.
                    holder.nameView.setVisibility(View.VISIBLE);
                    String nickname = userEntity.getNickname();
                    // A nickname of 6 or more characters becomes its first 3 plus "...". Example:
                    // "abcdefg" becomes "abc...", while the 5-character "abcde" is kept as is.
                    if (nickname != null && nickname.length() >= 6) {
                        nickname = nickname.substring(0, 3) + "...";
                    }
                    holder.nameView.setText(nickname);
                    Log.i(logTag, "userEntity.getAvatarUri=" + userEntity.getAvatarUri());
                    ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                            .setUrl(userEntity.getAvatarUri())
                            .setDraweeView(holder.avatarView).build());
                    break;
            }

            // A new listener replaces the old one on each bind and captures this row's position
            // and user.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("app::match_detail::more_visitor_entry");
                    // The last avatar in NO_NAME style opens that user's moments when there are at
                    // most 6 users, otherwise the full visitor list. Example: with 7 users,
                    // tapping index 6 calls goToViewedUsers. users.size() is read at click time.
                    if(style == ViewerStyle.NO_NAME && position == users.size()-1){
                        if (users.size() <= 6){
                            ActivityNavigator.goToUserMoments(context, userEntity.getUserId());
                        } else {
                            ActivityNavigator.goToViewedUsers(context, sourceTag, sourceName, sourcePosition);
                        }
                    } else {
                        ActivityNavigator.goToUserMoments(context, userEntity.getUserId());
                    }
                }
            });
        }
    }

    public void recycleHolder(ViewerHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewerHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((ViewerHolder) holder);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Click handling is attached in bindHolder. This holder's own onClick is empty.
     */
    public class ViewerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView avatarView;
        private TextView nameView;

        public ViewerHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.header);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public enum ViewerStyle {
        NO_NAME,
        NORMAL,
    }
}
