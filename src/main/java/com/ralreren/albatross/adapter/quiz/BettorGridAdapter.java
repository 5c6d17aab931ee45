/*
 * Shows up to five bettor avatars for one quiz option in a grid, plus a sixth "more" cell when
 * there are more than five. The constructor trims the list and sets truncated, which getCount,
 * getBet and getItemViewType all read to decide whether position 5 is the "more" cell. Tapping an
 * avatar opens that user's moments. Tapping "more" asks the hosting QuizDetailActivity to open the
 * full bettor list for the stored option position.
 */
package com.ralreren.albatross.adapter.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizDetailActivity;
import com.ralreren.albatross.entity.quiz.Bet;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示参与本轮竞猜的用户头像，超过5个时显示"更多"
 */
class BettorGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<Bet> bets = new ArrayList<Bet>();
    private boolean truncated = Boolean.FALSE;
    /**
     * The option's position in the enclosing list, not a grid cell position; it is handed back
     * when "more" is tapped.
     */
    private int position;

    @Override
    public Object getItem(int position) {
        return getBet(position);
    }

    BettorGridAdapter(Context context, List<Bet> bets, int position) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // With seven bets, only the first five are kept and getCount reports six cells. With five
        // or fewer, all are kept and no "more" cell is added. The bets list must not be null.
        if (bets.size() > 5) {
            truncated = true;
            // subList returns a view backed by the caller's list, not a copy.
            this.bets = bets.subList(0, 5);
        } else {
            this.bets = bets;
        }
        this.position = position;
    }

    @Override
    public int getCount() {
        return truncated ? 6 : bets.size();
    }

    public Bet getBet(int position) {
        // Position 5 of a truncated grid has no bet and returns null; the "more" cell never calls
        // this.
        return truncated ? (position < 5 ? bets.get(position) : null) : bets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (truncated && position >= 5) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int type = this.getItemViewType(position);
        switch (type) {
            case 0:
                // The "more" cell is inflated anew each time and needs no holder.
                convertView = inflater.inflate(R.layout.quiz_bettor_grid_item_more, parent, false);
                ImageView addImageView = (ImageView) convertView.findViewById(R.id.more);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((QuizDetailActivity) context).openBettors(BettorGridAdapter.this.position);
                    }
                });
                break;
            case 1:
                final Bet data = getBet(position);
                final UserBean bettor = data.getBettor();
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.quiz_bettor_grid_item_normal, parent, false);
                    holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
                    holder.avatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens moments for the bettor captured when this view was first
                            // created.
                            ActivityNavigator.goToUserMoments(context, bettor.getUserId());
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The avatar is loaded into a 60-pixel square with a placeholder on every bind.
                ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                        .setUrl(bettor.getAvatarUri()) //url
                        .setSquareSize(60)
                        .setPlaceholderResId(R.mipmap.default_image_bg) //默认图片
                        .setDraweeView(holder.avatar)//显示ImageView
                        .build());


                break;
        }
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView avatar;
    }
}
