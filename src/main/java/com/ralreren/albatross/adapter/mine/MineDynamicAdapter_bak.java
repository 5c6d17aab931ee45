/*
 * Deprecated adapter for a user's own moments. fillItemView fills a row from a MomentEntity with
 * avatar, nickname, message, location, time and a thumbnail grid, and it wires a delete button
 * that opens a confirmation dialog. Confirming calls deleteMoment, which sends an HTTP DELETE
 * through xUtils and on success removes the matching moment and refreshes. The thumbnail grid is
 * drawn by the nested ImageGridAdapter, which loads each URI string into a fixed-size ImageView.
 */
package com.ralreren.albatross.adapter.mine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.BaseListAdapter;
import com.ralreren.albatross.custom.dialog.CustomDialog;
import com.ralreren.albatross.entity.user.MomentEntity;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人动态适配器, 已弃用
 */
@Deprecated
public class MineDynamicAdapter_bak extends BaseListAdapter {
    private String tag = MineDynamicAdapter_bak.class.getSimpleName();
    /**
     * The holder and moment fields are overwritten on every fillItemView call, so they only
     * describe the row being bound at that moment.
     */
    private DynamicViewHolder holder;
    private MomentEntity moment;
    private ImageGridAdapter gridAdapter;

    public MineDynamicAdapter_bak(Context context) {
        super(context);
    }

    @Override
    protected View fillItemView(View convertView, int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mine_dynamic_list_item, null);
            holder = new DynamicViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head_image_id);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_user_name_id);
            holder.message = (TextView) convertView.findViewById(R.id.tv_message_id);
            holder.location = (TextView) convertView.findViewById(R.id.tv_location_id);
            holder.publishTime = (TextView) convertView.findViewById(R.id.tv_publish_time_id);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete_id);
            holder.imageGrid = (GridView) convertView.findViewById(R.id.gv_image_id);
            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHolder) convertView.getTag();
        }

        // The list is untyped here, so each item is cast to MomentEntity; any other type in items
        // throws a ClassCastException.
        moment = (MomentEntity) items.get(position);
        x.image().bind(holder.avatar, moment.getAvatarUri());
        holder.nickname.setText(moment.getNickname());
        if (moment.getMessage() != null) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(moment.getMessage());
        }

        holder.message.setText(moment.getMessage());
        holder.location.setText(moment.getLocation().getLocationName());
        holder.publishTime.setText(moment.getPublishTime());

        // Each bind with thumbnails creates a new grid adapter. Without thumbnails the grid is
        // hidden.
        if (moment.getThumbnailUris() != null && moment.getThumbnailUris().size() > 0) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            // The new grid adapter is attached before its items are set, and setItems then
            // refreshes the grid with the thumbnail URIs.
            gridAdapter = new ImageGridAdapter(context);
            holder.imageGrid.setAdapter(gridAdapter);
            gridAdapter.setItems(moment.getThumbnailUris());
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }

        // The dialog callback captures this local copy because the moment field will already point
        // at another row by the time the user clicks.
        final MomentEntity boundMoment = moment;
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled by back or an outside touch, so it closes only
                // through one of its two buttons.
                final CustomDialog dialog = new CustomDialog(context, R.style.customDialog);
                dialog.setCancelable(false);
                dialog.show();
                dialog.setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void onSure() {
                        // remove from adapter&backend
                        deleteMoment(boundMoment.getId().toString(), position);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        // close dialog
                        dialog.dismiss();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Sends an HTTP DELETE to MOMENT_DELETE_URL with the id appended. On success the moment with
     * that id is looked up again and removed, since positions may shift meanwhile.
     */
    private void deleteMoment(final String momentId, final int position) {
        // The moment id is appended directly to the delete URL, and the request is marked as JSON
        // content.
        RequestParams params = new RequestParams(com.ralreren.albatross.ApiUrls.MOMENT_DELETE_URL + momentId);
        params.setAsJsonContent(true);
        x.http().request(HttpMethod.DELETE, params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return useCache(s);
            }

            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i(tag, context.getString(R.string.base_request_fail_log));
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.i(tag, context.getString(R.string.base_request_cancel_log));
            }

            @Override
            public void onFinished() {
                Log.i(tag, context.getString(R.string.base_request_finish_log));
            }

            public void handleSuccess(String response) {
                // remove moment from list
                for (int i = 0; i < MineDynamicAdapter_bak.this.items.size(); i++) {
                    if (momentId.equals(((MomentEntity) MineDynamicAdapter_bak.this.items.get(i)).getId().toString())) {
                        MineDynamicAdapter_bak.this.items.remove(i);
                        break;
                    }
                }
                // The adapter refreshes even when no moment with that id is still in the list.
                MineDynamicAdapter_bak.this.notifyDataSetChanged();
                Log.i(tag, context.getString(R.string.base_request_success_log));
            }

            public boolean useCache(String response) {
                return false;
            }
        });
    }

    /**
     * Draws each thumbnail URI string of a moment as an image cell inside the moment's grid.
     */
    private class ImageGridAdapter extends BaseListAdapter {

        private ImageGridAdapter(Context context) {
            super(context);
        }

        @Override
        protected View fillItemView(View convertView, final int position) {
            ImageView imageItem;
            if (convertView == null) {
                imageItem = new ImageView(context);
                // New cells are fixed at 200 by 200 pixels with adjustViewBounds turned off;
                // reused cells keep their size and only get a new image.
                imageItem.setLayoutParams(new AbsListView.LayoutParams(200, 200));
                imageItem.setAdjustViewBounds(false);
            } else {
                imageItem = (ImageView) convertView;
            }

            x.image().bind(imageItem, (String) items.get(position));
            return imageItem;
        }
    }

    private class DynamicViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView message;
        private TextView location;
        private TextView publishTime;
        private TextView deleteButton;
        private GridView imageGrid;
    }
}
