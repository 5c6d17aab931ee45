/*
 * Lists the users who placed bets in a quiz, one row per Bet, showing the bettor's avatar and
 * nickname. The constructor uses the given list directly. A null list leaves the adapter with its
 * own empty list, so getCount returns zero instead of failing.
 */
package com.ralreren.albatross.adapter.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.quiz.Bet;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞猜参与者列表（头像及昵称）
 */
public class BettorAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Replaced only by a non-null list from the constructor, so getCount can always call size.
     */
    private List<Bet> bets = new ArrayList<Bet>();

    @Override
    public Object getItem(int position) {
        return getBet(position);
    }

    public BettorAdapter(Context context, List<Bet> bets) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        if (bets != null) {
            this.bets = bets;
        }
    }

    @Override
    public int getCount() {
        return bets.size();
    }

    public Bet getBet(int position) {
        return bets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Bet data = getBet(position);
        // Each Bet must carry a bettor; a null bettor would fail on the avatar lookup below.
        final UserBean bettor = data.getBettor();

        // All rows share one layout, so any recycled view can be reused through its ViewHolder
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.quiz_bettor_item, parent, false);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Loads the avatar URL into a 60-pixel square with a placeholder and then sets the
        // nickname. Both are set on every bind, so a recycled row shows the current bettor.
        ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                .setUrl(bettor.getAvatarUri()) //url
                .setSquareSize(60)
                .setPlaceholderResId(R.mipmap.default_image_bg) //默认图片
                .setDraweeView(holder.avatar)//显示ImageView
                .build());

        holder.nameView.setText(bettor.getNickname());

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameView;
    }
}
