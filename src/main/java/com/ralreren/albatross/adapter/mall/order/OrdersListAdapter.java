/*
 * Renders one row per order in a quick-adapter list, showing only the order's first good and a set
 * of action views chosen by the order's pay and logistics status. Each bind first hides every
 * optional view and then turns on the views for the order's state. It also attaches one
 * OrderItemClickListener to every action view it shows. A click opens a confirm dialog or, for
 * logistics, calls the server directly. A successful response changes the OrderEntity and the
 * row's views in place, and a cancelled order is removed from the adapter's data. The click
 * handlers find their order again from the holder's layout position, or from the position stored
 * when the row was bound.
 */
package com.ralreren.albatross.adapter.mall.order;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.order.LogisticsModel;
import com.ralreren.albatross.entity.mall.order.OrderEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * 订单列表适配器
 */
public class OrdersListAdapter extends BaseQuickAdapter {
    /**
     * The switch in convertOrder uses these fields as case labels. That only compiles while they
     * stay final and initialised with literal constants.
     */
    public final int payStatusUnpaid = 0;         // 未支付
    public final int payStatusPaid = 1;         // 已支付
    public final int payStatusCancelled = 2;     // 已取消，删除
    public final int payStatusCompleted = 3;     // 交易完成

    public final int logisticsPending = 0;     // 待发货
    public final int logisticsShipped = 1;     // 已发货,可确认收货
    public final int logisticsReceived = 2;     // 已收货,完成

    private Context context;

    public OrdersListAdapter(Context context) {
        // The adapter starts with an empty list, and every row is inflated from the
        // orders_list_item layout.
        super(R.layout.orders_list_item, new ArrayList());
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the data list must be an OrderEntity, or this cast throws.
        convertOrder(helper, (OrderEntity) item);
    }

    /**
     * 具体订单Item数据渲染，以及处理
     */
    protected void convertOrder(BaseViewHolder holder, OrderEntity order) {
        //设置click点击事件监听器
        OrderItemClickListener orderItemClickListener = new OrderItemClickListener(holder);
        //重置部分控件可见性
        resetItemState(holder);
        //只展示第一个商品
        OrderEntity.Good good = order.getGoods().get(0);
        // The good used here comes from index 0 of the order's goods, so an order with an empty
        // goods list throws before this line.
        SimpleDraweeView coverImage = (SimpleDraweeView) holder.getConvertView().findViewById(R.id.product_cover_image);
        coverImage.setImageURI(good.getCoverImage());
        // The total_price view shows the per-unit price. The description multiplies the int values
        // of unit price and count: 25 and 3 give "共3件商品 合计:75乐高币". A fractional price such as 12.5
        // is cut to 12 by intValue before the multiplication.
        holder.setText(R.id.order_id, "订单号：" + order.getId())
                .setText(R.id.product_name, good.getName())
                .setText(R.id.product_sku, good.getAttrSymbol())
                .setText(R.id.total_price, good.getUnitPrice() + "乐高币")
                .setText(R.id.count, "X" + good.getCount())
                .setText(R.id.order_description, "共" + good.getCount() + "件商品 合计:" + good.getUnitPrice().intValue() * good.getCount().intValue() + "乐高币");

        // The off-shelf marker was hidden by resetItemState and is shown again only for a good
        // that is not on shelf.
        holder.setVisible(R.id.goods_shelf_off, !good.isShelf());

        // Each branch only turns views on, because resetItemState has already hidden them all. A
        // pay or logistics status outside these constants leaves the row with no status text and
        // no buttons.
        switch (order.getPayStatus()) {
            case payStatusUnpaid:
                holder.setVisible(R.id.orders_item_delete, true)
                        .setVisible(R.id.orders_item_paying, true)
                        .setOnClickListener(R.id.orders_item_delete, orderItemClickListener)
                        .setOnClickListener(R.id.orders_item_paying, orderItemClickListener);
                break;
            case payStatusPaid:
                // A paid order's buttons depend on logistics status. Only the shipped case offers
                // actions, and those actions go through toggleLogistics and showReceiptConfirm.
                switch (order.getLogisticsStatus()) {
                    case logisticsPending:
                        holder.setVisible(R.id.order_status, true).setText(R.id.order_status, "待发货").setOnClickListener(R.id.order_status, orderItemClickListener);
                        break;

                    case logisticsShipped:
                        holder.setVisible(R.id.orders_item_logisties, true)
                                .setVisible(R.id.orders_item_receipt_confirm, true)
                                .setOnClickListener(R.id.orders_item_logisties, orderItemClickListener)
                                .setOnClickListener(R.id.orders_item_receipt_confirm, orderItemClickListener);
                        break;

                    case logisticsReceived:
                        holder.setVisible(R.id.order_status, true).setText(R.id.order_status, "已完成");
                        break;
                }

                break;

            case payStatusCancelled:
                // A cancelled order can still be deleted. The delete click goes through
                // showCancelConfirm with the position stored in the listener.
                holder.setVisible(R.id.orders_item_delete, true)
                        .setVisible(R.id.order_status, true)
                        .setText(R.id.order_status, "订单已取消")
                        .setOnClickListener(R.id.orders_item_delete, orderItemClickListener);
                break;

            case payStatusCompleted:
                holder.setVisible(R.id.order_status, true).setText(R.id.order_status, "已完成");
                break;
        }
    }

    /**
     * 每次数据绑定之前重置控件状态
     */
    private void resetItemState(BaseViewHolder holder) {
        // Returns without touching any view when the holder is null.
        if (holder != null) {
            // A reused holder keeps the visibility it had for the order it last showed. Every
            // optional view is hidden here, including an expanded logistics detail, so that state
            // never carries over to another order.
            holder.setVisible(R.id.order_status, false)
                    .setVisible(R.id.orders_item_logisties, false)
                    .setVisible(R.id.orders_item_receipt_confirm, false)
                    .setVisible(R.id.orders_item_delete, false)
                    .setVisible(R.id.orders_item_paying, false)
                    .setVisible(R.id.orders_logisties_detail, false)
                    .setVisible(R.id.goods_shelf_off, false);

            // The label must match the collapsed detail above. toggleLogistics switches it to "收起"
            // when the detail opens and back to this text when it closes.
            holder.setText(R.id.orders_item_logisties, "查看物流");
        }
    }


    /**
     * 订单Item点击事件监听器
     */
    private class OrderItemClickListener implements View.OnClickListener {
        /**
         * The holder is kept so pay, logistics and receipt actions can look up the order's current
         * layout position when they run.
         */
        private BaseViewHolder holder;
        /**
         * This is the layout position at bind time, and only the delete action uses it.
         * cancelOrder rebinds the shifted rows so their new listeners store updated positions.
         */
        private int position;

        private OrderItemClickListener(BaseViewHolder holder) {
            this.holder = holder;
            this.position = holder.getLayoutPosition();
        }

        @Override
        public void onClick(View v) {
            // Clicks are routed by view id. Any id without a case here, such as the
            // pending-shipment status text, does nothing when clicked.
            switch (v.getId()) {
                case R.id.orders_item_delete:
                    showCancelConfirm(position);
                    break;

                case R.id.orders_item_logisties:
                    toggleLogistics(holder);
                    // The event is recorded on both expand and collapse, after toggleLogistics
                    // returns, which is before any logistics request has answered.
                    AnalyticsUtil.trackEvent("app::order_list::logistics");
                    break;

                case R.id.orders_item_paying:
                    showPayConfirm(holder);
                    break;

                case R.id.orders_item_receipt_confirm:
                    showReceiptConfirm(holder);
                    AnalyticsUtil.trackEvent("app::order_list::confirm_receipt");
                    break;
            }
        }

    }


    /**
     * 付款二次确认
     */
    private void showPayConfirm(final BaseViewHolder holder) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.tips));
        dialog.setContent(context.getString(R.string.orders_item_paying_content));
        dialog.setOkText(context.getString(R.string.address_delete_sure));
        // Confirming starts the payment request and closes the dialog. Cancelling does nothing
        // here.
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                payOrder(holder);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    /**
     * 支付订单
     */
    private void payOrder(final BaseViewHolder holder) {
        // When the user is not logged in, nothing is sent and no message is shown.
        if (UserCenterPrefs.getInstance(context).isLoggedIn()) {
            // The order is read at the holder's position when the user confirms, not when the row
            // was bound.
            final OrderEntity order = (OrderEntity) getItem(holder.getLayoutPosition());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("order_id", String.valueOf(order.getId()));
            LogOut.i(TAG, "url" + String.format(ApiUrls.ORDER_PAY_URL, order.getId()));
            // The order id goes into the formatted URL and also into the order_id parameter of the
            // PATCH body.
            HttpUtils.request(HttpMethod.PATCH, String.format(ApiUrls.ORDER_PAY_URL, order.getId()), params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogOut.i(TAG, "orderPay::result::" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity resp = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity>() {
                        }.getType());
                        // Only a parsed response with code 1 counts as a successful payment. Any
                        // other code, or a body that cannot be parsed, leaves the row as it was.
                        if (resp != null && resp.getCode() == 1) {
                            //支付操作完成，隐藏控件，显示状态
                            order.setPayStatus(payStatusPaid);
                            // After setPayStatus, a later rebind of this row takes the paid branch
                            // using whatever logistics status the entity holds. The reset here
                            // clears the unpaid delete and pay buttons first.
                            resetItemState(holder);
                            // After a successful payment, the order is marked paid and the views
                            // change to the pending-shipment state. The list is not reloaded here.
                            holder.setVisible(R.id.order_status, true).setText(R.id.order_status, "待发货");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The failure toast appears only while the network is reported available, so a
                    // failure while offline shows nothing.
                    if (NetworkUtils3.isNetworkAvailable(mContext)) {
                        ToastUtils.showToast(mContext, "订单支付失败");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * 查看，隐藏物流信息
     */
    private void toggleLogistics(final BaseViewHolder holder) {
        if (UserCenterPrefs.getInstance(context).isLoggedIn()) {
            // Returns when no item exists at the holder's current position.
            if (getItem(holder.getLayoutPosition()) == null) {
                return;
            }

            View logisiesDetail = holder.getConvertView().findViewById(R.id.orders_logisties_detail);
            // The detail view's visibility decides the direction. Collapsing is done locally,
            // while each expand sends a new GET request.
            if (logisiesDetail.getVisibility() == View.VISIBLE) {
                holder.setVisible(R.id.orders_logisties_detail, false)
                        .setText(R.id.orders_item_logisties, "查看物流");
            } else {
                LogOut.i(TAG, "url" + String.format(ApiUrls.ORDER_LOGISTICS_URL, ((OrderEntity) getItem(holder.getLayoutPosition())).getId()));
                // This GET sends no parameters, and the order id is only part of the formatted
                // URL.
                HttpUtils.request(HttpMethod.GET, String.format(ApiUrls.ORDER_LOGISTICS_URL, ((OrderEntity) getItem(holder.getLayoutPosition())).getId()), null, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogOut.i(TAG, "getLogisties::result::" + result);
                        if (StringUtil.isNotEmpty(result)) {
                            HttpRespObjectEntity<LogisticsModel> resp = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<LogisticsModel>>() {
                            }.getType());
                            // The detail opens only when the response code is 1 and data is
                            // present. It shows the company and the number separated by one space.
                            if (resp.getCode() == 1 && resp.getData() != null) {
                                holder.setVisible(R.id.orders_logisties_detail, true)
                                        .setText(R.id.orders_logisties_detail, resp.getData().getCompany() + " " + resp.getData().getNumber())
                                        .setText(R.id.orders_item_logisties, "收起");

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // As with payment, the failure toast is suppressed when no network is
                        // available.
                        if (NetworkUtils3.isNetworkAvailable(mContext)) {
                            ToastUtils.showToast(mContext, "获取物流信息失败");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }


    /**
     * 确认收货
     */
    private void showReceiptConfirm(final BaseViewHolder holder) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.tips));
        dialog.setContent(context.getString(R.string.orders_item_receipt_confirm_content));
        dialog.setOkText(context.getString(R.string.address_delete_sure));
        // Confirming sends the receipt request and then dismisses the dialog. Cancelling does
        // nothing here.
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                confirmReceipt(holder);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    /**
     * 确认收货
     */
    private void confirmReceipt(final BaseViewHolder holder) {
        if (UserCenterPrefs.getInstance(context).isLoggedIn()) {
            final OrderEntity order = (OrderEntity) getItem(holder.getLayoutPosition());
            // When no order exists at the holder's current position, no request is made.
            if (order == null) {
                return;
            }
            LogOut.i(TAG, "url" + String.format(ApiUrls.ORDER_RECEIPT_CONFIRM_URL, order.getId()));
            // This PATCH has no body parameters, and the order is identified only by the formatted
            // URL.
            HttpUtils.request(HttpMethod.PATCH, String.format(ApiUrls.ORDER_RECEIPT_CONFIRM_URL, order.getId()), null, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogOut.i(TAG, "receiptConfirmTask::result::" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity resp = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity>() {
                        }.getType());
                        // Code 1 marks the order received, so a rebind shows "已完成" through the
                        // received case. Code -1 shows the server's messages, and any other code
                        // changes nothing.
                        if (resp.getCode() == 1) {
                            //隐藏部分控件
                            order.setLogisticsStatus(logisticsReceived);
                            resetItemState(holder);
                            holder.setVisible(R.id.order_status, true).setText(R.id.order_status, "已完成");
                        } else if (resp.getCode() == -1) {
                            ToastUtils.showToast(mContext, resp.getMessages().toString());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The exception is logged before the network check, so it is recorded even
                    // when no toast is shown.
                    LogOut.i(TAG, "" + ex);
                    if (NetworkUtils3.isNetworkAvailable(mContext)) {
                        ToastUtils.showToast(mContext, "确认收货失败");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

            });
        }

    }


    /**
     * 取消订单
     */
    private void showCancelConfirm(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.tips));
        dialog.setContent(context.getString(R.string.orders_item_delete_content));
        dialog.setOkText(context.getString(R.string.address_delete_sure));
        // Confirming passes the bind-time position on to cancelOrder and closes the dialog.
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                cancelOrder(position);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    /**
     * 取消订单
     */
    private void cancelOrder(final int position) {
        // The order is read with the stored position, which refers to the row as it was when this
        // listener was created.
        if (UserCenterPrefs.getInstance(context).isLoggedIn()) {
            LogOut.i(TAG, "url" + String.format(ApiUrls.ORDER_CANCEL_URL, ((OrderEntity) getItem(position)).getId()));
            HttpUtils.request(HttpMethod.PATCH, String.format(ApiUrls.ORDER_CANCEL_URL, ((OrderEntity) getItem(position)).getId()), null, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogOut.i(TAG, "cancelOrderTask::result::" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity resp = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity>() {
                        }.getType());
                        // A code of 1 removes the order from the adapter's own data. Any other
                        // code keeps the row.
                        if (resp.getCode() == 1) {
                            // The data removal comes before the notification, so the adapter's
                            // count already matches when the item is removed.
                            getData().remove(position);
                            notifyItemRemoved(position);
                            // This rebinds the rows that moved up, which gives them new listeners
                            // with correct stored positions. For example, cancelling row 1 of 5
                            // leaves 4 items, and the former row 2 rebinds as row 1.
                            notifyItemRangeChanged(position, getData().size());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (NetworkUtils3.isNetworkAvailable(mContext)) {
                        // The cancel failure toast is likewise shown only when the network is
                        // available.
                        ToastUtils.showToast(mContext, "取消订单失败");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
