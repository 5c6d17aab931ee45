/*
 * Fills the event screen's image grid with activity entries, each cell showing a thumbnail, the
 * author's nickname, a like count and a heart icon. getView recycles cells through a
 * GridViewHolder kept in the view's tag and reads entries from the list passed to the constructor.
 * Tapping the heart or the count goes through LikeClickListener, which reads the entry's current
 * like state and asks the fragment to toggle it. Whether the heart can show the liked state
 * depends on the login found when the adapter was constructed.
 */
package com.ralreren.albatross.adapter.event;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.fragment.event.EventFragment;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;
import com.ralreren.albatross.utils.LogUtils;

import java.util.List;

/**
 * 活动图片网格的适配器
 */
public class ActivitiesGridAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 视图容器

    private List<ActivitiesEntity> activities;
    private EventFragment fragment;
    /**
     * "-1" means no logged-in user. The constructor replaces it only when UserUtils reports a
     * login, and getView compares against it to decide whether the liked icon may appear.
     */
    private String currentUserId = "-1";

    @Override
    public Object getItem(int i) {
        return getEntity(i);
    }


    public ActivitiesGridAdapter(EventFragment fragment,
                                 List<ActivitiesEntity> list) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
        activities = list;
        if (UserUtils.isLogin(fragment.getActivity())) {
            currentUserId = UserUtils.getUserId(fragment.getActivity());
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing; getEntity reads the list
        // directly with no such check.
        return activities != null ? activities.size() : 0;
    }

    public ActivitiesEntity getEntity(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewholder = null;
        // A cell is inflated only when no recycled view is offered. Its child views are looked up
        // once and stored in the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewholder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.operatedevent_image_grid_item,
                    parent, false);
            viewholder.avatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.gv_image_id);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.likesText = (TextView) convertView.findViewById(R.id.tv_likes);
            viewholder.heartIcon = (ImageView) convertView.findViewById(R.id.iv_heart);
            convertView.setTag(viewholder);
        } else {
            viewholder = (GridViewHolder) convertView.getTag();
        }
        ActivitiesEntity entity = getEntity(position);
        if (entity != null) {
            // Only the first thumbnail is loaded, and only when it exists and is non-null.
            if (entity.getThumbnailUris() != null && !entity.getThumbnailUris().isEmpty() && entity.getThumbnailUris().get(0) != null) {
                // A cached entry holds a local file path instead of a URL, so the same first
                // thumbnail goes through setFilePath rather than setUrl.
                if (!entity.isCache()) {
                    ImageLoader2.getInstance().load(fragment.getActivity(),
                            new ImageConfig.Builder().setUrl(entity.getThumbnailUris().get(0)).setSize(364, 252)
                                    .setPlaceholderResId(R.mipmap.default_image_bg).setDraweeView(viewholder.avatar).build());
                } else {
                    ImageLoader2.getInstance().load(fragment.getActivity(),
                            new ImageConfig.Builder().setFilePath(entity.getThumbnailUris().get(0)).setSize(364, 252)
                                    .setPlaceholderResId(R.mipmap.default_image_bg).setDraweeView(viewholder.avatar).build());
                }

            }

            String nickname = entity.getAuthor().getNickname();
            // Sets either the trimmed nickname or empty text, so a recycled cell never keeps the
            // previous author's name.
            if (!TextUtils.isEmpty(nickname)) {
                viewholder.title.setText(nickname.trim());
            } else {
                viewholder.title.setText("");
            }

            viewholder.likesText.setText(String.valueOf(entity.getLikes()));

            // The liked icon appears only when someone is logged in, the entry has moment-like
            // data, and isLoginedUserLike is true. Every other case gets the plain icon.
            if (!"-1".equals(currentUserId)) {
                if (entity.getMomentLikes() != null) {
                    LogUtils.debug("isLoginedUserLike = " + entity.isLoginedUserLike());
                    boolean isLike = entity.isLoginedUserLike();
                    viewholder.heartIcon.setImageResource(isLike ? R.mipmap.community_ic_like_pre : R.mipmap.community_ic_like_nor);
                } else {
                    viewholder.heartIcon.setImageResource(R.mipmap.community_ic_like_nor);
                }
            } else {
                viewholder.heartIcon.setImageResource(R.mipmap.community_ic_like_nor);
            }

            // A new listener is made on each bind to capture the current position, so a recycled
            // cell doesn't report the position it held before.
            LikeClickListener heartClickListener = new LikeClickListener(position);
            viewholder.heartIcon.setOnClickListener(heartClickListener);
            viewholder.likesText.setOnClickListener(heartClickListener);
        }
        return convertView;
    }

    private class LikeClickListener implements View.OnClickListener {

        private int position;

        LikeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ActivitiesEntity entity = getEntity(position);
            // The like state is read when the click happens, not at bind time, so the fragment is
            // asked for the opposite of the latest value.
            boolean isLiked = entity.isLoginedUserLike();
            fragment.toggleLike(!isLiked, position);
        }
    }

    /**
     * Holds a cell's child views so getView can reuse them through the view tag.
     */
    private class GridViewHolder {
        SimpleDraweeView avatar;
        TextView title;
        TextView likesText;
        ImageView heartIcon;
    }
}
