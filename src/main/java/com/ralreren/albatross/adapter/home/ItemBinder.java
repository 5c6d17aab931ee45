/*
 * Fills recycled home-list row views for HomeMainAdapter from a TeachingPair, a MomentPair or a
 * HomeUserEntity. Pair rows show a left card and, when present, a right card. User rows show an
 * avatar, a name, an optional medal and up to three moment thumbnails. Images are requested
 * through ImageLoader2 with one ImageConfig per view. Exceptions thrown here are caught in
 * HomeMainAdapter.getView, which leaves the row partly bound.
 */
package com.ralreren.albatross.adapter.home;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.ViewHolderUtils;
import com.ralreren.albatross.entity.home.HomeMomentEntity;
import com.ralreren.albatross.entity.home.HomeTeachingEntity;
import com.ralreren.albatross.entity.home.HomeUserEntity;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ItemBinder {

    /**
     * The left card is filled only when leftItem is set. The right card is shown or hidden on
     * every call, so a recycled row does not keep a stale right half.
     */
    public static void bindTeachingItem(Context context, View convertView, TeachingPair item) {
        HomeTeachingEntity left = item.leftItem;
        TextView tv_title_left = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_title_left);
        TextView tv_home_teach_time_left = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_home_teach_time_left);
        SimpleDraweeView img_focus_left = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_focus_left);

        if (left != null) {
            tv_title_left.setText(left.getTitle());
            tv_home_teach_time_left.setText(DateUtils2.formatSecondsAsClock(left.getDuration()));
            // Thumbnails are requested at 297 by 198 and show the default diagram until they load.
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(left.getBaseThumbnailUri()).setSize(297, 198)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(img_focus_left).build());
        }

        HomeTeachingEntity right = item.rightItem;
        if (right == null) {
            // INVISIBLE keeps the space the right half takes in the layout, whereas GONE would
            // give it up.
            ViewHolderUtils.findView(convertView, R.id.layout_teach_item_right).setVisibility(View.INVISIBLE);
        } else {
            ViewHolderUtils.findView(convertView, R.id.layout_teach_item_right).setVisibility(View.VISIBLE);
            TextView tv_title_right = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_title_right);
            TextView tv_home_teach_time_right = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_home_teach_time_right);
            SimpleDraweeView img_focus_right = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_focus_right);


            tv_title_right.setText(right.getTitle());
            tv_home_teach_time_right.setText(DateUtils2.formatSecondsAsClock(right.getDuration()));
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(right.getBaseThumbnailUri()).setSize(297, 198)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(img_focus_right).build());
        }
    }

    /**
     * Uses the same left and right logic as bindTeachingItem, but each card shows the author's
     * nickname, the moment's first thumbnail and the author's avatar.
     */
    public static void bindMomentItem(Context context, View convertView, MomentPair item) {
        HomeMomentEntity left = item.leftMoment;
        TextView tv_title_left = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_title_left);
        SimpleDraweeView img_focus_left = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_focus_left);
        SimpleDraweeView img_moment_user_header_left = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_moment_user_header_left);

        if (left != null) {
            tv_title_left.setText(left.getAuthor().getNickname());
            // Only the first thumbnail is used; an empty thumbnail list throws before the avatar
            // is requested.
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(left.getThumbnailUris().get(0)).setSquareSize(162)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(img_focus_left).build());
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder().setUrl(left.getAuthor().getAvatarUri())
                    .setDraweeView(img_moment_user_header_left).build());
        }

        HomeMomentEntity right = item.rightMoment;
        if (right == null) {
            ViewHolderUtils.findView(convertView, R.id.layout_moment_item_right).setVisibility(View.INVISIBLE);
        } else {
            ViewHolderUtils.findView(convertView, R.id.layout_moment_item_right).setVisibility(View.VISIBLE);
            TextView tv_title_right = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_title_right);
            SimpleDraweeView img_focus_right = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_focus_right);
            SimpleDraweeView img_moment_user_header_right = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_moment_user_header_right);


            tv_title_right.setText(right.getAuthor().getNickname());
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(right.getThumbnailUris().get(0)).setSquareSize(162)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(img_focus_right).build());
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder().setUrl(right.getAuthor().getAvatarUri())
                    .setDraweeView(img_moment_user_header_right).build());
        }
    }

    public static void bindUserItem(Context context, View convertView, HomeUserEntity user) {
        // A null user hides the whole row body with GONE.
        if (user == null) {
            ViewHolderUtils.findView(convertView, R.id.layout_user_main_view).setVisibility(View.GONE);
        } else {
            ViewHolderUtils.findView(convertView, R.id.layout_user_main_view).setVisibility(View.VISIBLE);

            SimpleDraweeView img_user_header_focus = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_user_header_focus);
            TextView tv_user_name = (TextView) ViewHolderUtils.findView(convertView, R.id.tv_user_name);
            SimpleDraweeView img_user_focus_1 = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_user_focus_1);
            SimpleDraweeView img_user_focus_2 = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_user_focus_2);
            SimpleDraweeView img_user_focus_3 = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.img_user_focus_3);
            // The slot order matches the adapter's click handlers, which open moments 0, 1 and 2
            // for these three views.
            List<SimpleDraweeView> leftViewList = new ArrayList<>();
            leftViewList.add(img_user_focus_1);
            leftViewList.add(img_user_focus_2);
            leftViewList.add(img_user_focus_3);

            tv_user_name.setText(user.getNickname());
            // The avatar is requested at 80 dp converted to pixels, and only when a URI is
            // present.
            if (StringUtil.isNotEmpty(user.getAvatarUri())) {
                ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                        .setUrl(user.getAvatarUri()).setSquareSize(DensityUtils.dpToPx(context, 80.0F))
                        .setDraweeView(img_user_header_focus).build());
            }

            //勋章
            SimpleDraweeView imageView = (SimpleDraweeView) ViewHolderUtils.findView(convertView, R.id.medal);
            // The medal view is hidden when there is no medal; otherwise the medal is loaded as a
            // 20 dp square.
            imageView.setVisibility(user.getMedal() == null ? View.GONE : View.VISIBLE);
            if (user.getMedal() != null) {
                ImageLoader2.getInstance().loadImage(context,
                        new ImageConfig.Builder()
                                .setUrl(user.getMedal().getThumbnailBaseUri())
                                .setSquareSize(DensityUtils.dpToPx(context, 20.0F))
                                .setDraweeView(imageView).build());
            }

            // Each moment shows its first thumbnail. Slots past the number of moments are
            // cleared.
            List items = user.getMoments();
            if (items != null && items.size() > 0) {
                // Loads at most three thumbnails: with 5 moments only slots 0 to 2 are set, and
                // with 2 moments only slots 0 and 1.
                for (int i = 0; i < items.size() && i < leftViewList.size(); i++) {
                    ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                            .setUrl(((HomeUserEntity.Moment) items.get(i)).getThumbnailUris().get(0)).setSquareSize(162)
                            .setDraweeView(leftViewList.get(i)).build());
                }
            }
            // Clears the slots past the moment count: 2 moments clear slot 2, a null list clears
            // all three, and 3 or more clear none. The cast selects the Uri overload of
            // setImageURI.
            for (int i = items == null ? 0 : items.size(); i < leftViewList.size(); i++) {
                leftViewList.get(i).setImageURI((Uri) null);
            }
        }
    }
}
