/*
 * RecyclerView adapter that shows the avatars of users who liked a post. The framework callbacks
 * forward to public methods: onCreateViewHolder to buildViewHolder, onBindViewHolder to bindUser
 * and onViewRecycled to releaseViewHolder. Each bound avatar opens that user's home screen through
 * RaceRouter.
 */
package com.ralreren.albatross.adapter.mine;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.community.Author;
import com.ralreren.albatross.entity.community.CommunityUser;
import com.ralreren.albatross.utils.RaceRouter;

import java.util.ArrayList;
import java.util.List;

public class LikedUsersAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Created empty in the constructor and only ever cleared and refilled, so it is never
     * replaced.
     */
    private List<CommunityUser> users;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindUser((UserViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((UserViewHolder) holder);
    }

    public LikedUsersAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
    }

    /**
     * Replaces the whole list with the given users and refreshes every row.
     */
    public void setUsers(List<CommunityUser> likedUsers) {
        if (users != null) {
            users.clear();
            users.addAll(likedUsers);
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates the item layout against the parent without attaching it, which RecyclerView
     * requires, since it attaches item views itself.
     */
    public UserViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.dynamic_liked_user_list_item, parent, false);
        UserViewHolder vh = new UserViewHolder(v);
        return vh;
    }

    /**
     * A null entry or a null user leaves the avatar and the listener cleared, so a recycled holder
     * keeps none of its previous ones.
     */
    public void bindUser(UserViewHolder holder, final int position) {
        holder.avatar.setImageURI((Uri) null);
        holder.avatar.setOnClickListener(null);
        if (users.get(position) != null) {
            Author user = users.get(position).getUser();
            if (user != null) {
                holder.avatar.setImageURI(user.getAvatar_uri());
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the entry again by the captured position when clicked, and passes
                        // the user id as a string along with the nickname and avatar URI.
                        RaceRouter.openUserHome(context, String.valueOf(users.get(position).getUser().getUser_id()), users.get(position).getUser().getNickname(), users.get(position).getUser().getAvatar_uri());
                    }
                });
            }
        }
    }

    /**
     * Only passes the recycled holder on to the base implementation; bindUser resets the avatar
     * itself.
     */
    public void releaseViewHolder(UserViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return (users == null) ? 0 : users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private SimpleDraweeView avatar;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.avatar = (SimpleDraweeView) itemView.findViewById(R.id.header);
        }
    }
}
