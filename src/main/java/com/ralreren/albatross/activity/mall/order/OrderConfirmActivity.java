/*
 * Confirms an exchange of one goods SKU for a coin balance, from loading data through submitting
 * the order and paying for it. handleArguments reads the goods id, count and SKU id from the
 * intent, and initData2 then starts three independent GET requests for the balance, the addresses
 * and the goods detail. Whichever of these finish first, refreshPriceSummary recomputes the total
 * once both the SKU and a balance are known. The exchange button posts an order, and an unpaid
 * order is then paid by a PATCH request. A successful payment starts a one-second Timer whose
 * ticks run through countdownHandler on the main thread, counting the success dialog down before
 * the page opens the orders list and finishes.
 */
package com.ralreren.albatross.activity.mall.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.dialog.MigrationDialog;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.address.AddressEntity;
import com.ralreren.albatross.entity.mall.goods.GoodsDetailEntity;
import com.ralreren.albatross.entity.mall.order.OrderRequestBody;
import com.ralreren.albatross.entity.mall.order.OrderStatusEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.HttpMethod;

/**
 * The screen's state is held in plain fields that network callbacks and UI listeners both write,
 * so summary and button text reflect whichever response arrived last.
 */
public class OrderConfirmActivity extends BaseActivity {
    private final String logTag = "OrderConfirmActivity";
    private LinearLayout addressAddLayout;
    private LinearLayout defaultAddressLayout;
    private SimpleDraweeView markImage;
    private TextView productName;
    private TextView productPerPrice;
    private ImageView productAddButton;
    private ImageView productMinusButton;
    private EditText productCountInput;
    private TextView productAttr;
    private TextView personalCoinsCount;
    private TextView defaultAddress;
    private TextView detailAddress;
    private TextView totalExplain;
    private TextView exchangeButton;
    private TextView addressFullName;
    private TextView addressPhoneNumber;

    /**
     * Taken from the "id" intent extra; an empty value means loadGoodsDetail sends no request.
     */
    private String goodsId;
    /**
     * Starts from the "count" extra (0 when absent). It is changed by the +/- buttons and by
     * typing, and its current value is what the order requests.
     */
    private int productCount;
    /**
     * Matched against each SKU's id in parseGoodsDetail; 0 is the default when the extra is
     * missing.
     */
    private int goodsSkuId;
    /**
     * The address the order ships to. It is set from the address list response or from an
     * address-screen result, and submitExchange reads its id.
     */
    private AddressEntity address;
    private GoodsDetailEntity goodsDetail;
    /**
     * Stays null when no SKU of the loaded goods matches goodsSkuId, and then +/-, the summary and
     * submitting all do nothing.
     */
    private GoodsDetailEntity.GoodsSku selectedSku;
    /**
     * Remains 0 until the balance request parses, so before that any priced total counts as more
     * than the balance.
     */
    private float coinsBalance = 0;
    /**
     * Created in handleArguments and scheduled by startCountdown; a TimerTask can be scheduled
     * only once.
     */
    private TimerTask tt;
    /**
     * Runs tt on a background thread; it is cancelled when the countdown ends and again in
     * onDestroy.
     */
    private final Timer timer = new Timer();
    /**
     * Decremented once per tick; the dialog closes when it reaches 0.
     */
    private int countdownSeconds = 3;
    private String countdownFormat = "兑换%s,%s秒后消失";
    private String successText = "成功";
    private MigrationDialog countdownDialog;
    /**
     * Cleared by the dialog button so that a countdown reaching zero afterwards does not open the
     * orders list a second time.
     */
    private boolean autoFinish = true;

    @Override
    public void handleArguments(Bundle bundle) {
        // Field initializers have already run here, so countdownHandler exists before tt is built.
        goodsId = getIntent().getStringExtra("id");
        productCount = getIntent().getIntExtra("count", 0);
        goodsSkuId = getIntent().getIntExtra("goodsSkuId", 0);

        // Posts one countdown tick per timer run
        tt = new TimerTask() {

            @Override
            public void run() {
                // The tick runs on the Timer thread, so it only posts a message; all UI work
                // happens in countdownHandler on the main thread.
                Message message = Message.obtain();
                message.what = 1;
                if (countdownHandler != null) {
                    countdownHandler.sendMessage(message);
                }
            }
        };

        // Built up front but shown only by startCountdown after payment succeeds.
        countdownDialog = new MigrationDialog(this, 5,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_next:
                                // Leaving through the button stops pending ticks, so only this
                                // path opens the orders list.
                                setResult(Activity.RESULT_OK);
                                autoFinish = false;
                                if (countdownHandler != null) {
                                    countdownHandler.removeMessages(1);
                                }
                                ActivityNavigator.goToOrders(OrderConfirmActivity.this);
                                finish();
                                break;
                        }
                    }
                }
        );
        // The dialog cannot be cancelled, so the only ways out are its button or the countdown
        // reaching zero.
        countdownDialog.setCancelable(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_confirmation;
    }

    @Override
    public void initViews() {
        addressAddLayout = (LinearLayout) findViewById(R.id.address_add_layout);
        defaultAddressLayout = (LinearLayout) findViewById(R.id.default_address_layout);
        markImage = (SimpleDraweeView) findViewById(R.id.mark_image);
        productName = (TextView) findViewById(R.id.product_name);
        productPerPrice = (TextView) findViewById(R.id.product_per_price);
        productAddButton = (ImageView) findViewById(R.id.product_add);
        productMinusButton = (ImageView) findViewById(R.id.product_minus);
        productCountInput = (EditText) findViewById(R.id.product_count);
        productAttr = (TextView) findViewById(R.id.product_attr);
        personalCoinsCount = (TextView) findViewById(R.id.personal_coins_count);
        addressFullName = (TextView) findViewById(R.id.address_full_name);
        defaultAddress = (TextView) findViewById(R.id.default_address);
        detailAddress = (TextView) findViewById(R.id.detail_address);
        totalExplain = (TextView) findViewById(R.id.total_explain);
        addressPhoneNumber = (TextView) findViewById(R.id.address_phone_number);
        exchangeButton = (TextView) findViewById(R.id.exchange);
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText(getString(R.string.orders_confirmation_title));
        setRightVisible(false);
        productCountInput.clearFocus();
        // The initial count is shown before any data arrives; the watcher's parse leaves
        // productCount unchanged here because the text matches it.
        productCountInput.setText(String.valueOf(productCount));
        // The three requests run at the same time, and no order of their responses is assumed.
        loadCoinsBalance();
        loadUserAddresses();
        loadGoodsDetail();
    }

    @Override
    public void initListeners() {
        addressAddLayout.setOnClickListener(this);
        productMinusButton.setOnClickListener(this);
        productAddButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        defaultAddressLayout.setOnClickListener(this);

        productCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogOut.i(logTag, "mProductCount" + productCount);
                // The total needs both a balance and the chosen SKU, and both arrive from separate
                // requests. This also runs when updateProductCount calls setText, so the +/-
                // buttons refresh the summary. A typed number also updates productCount.
                try {
                    // Text that is not a number (for example an empty field) leaves productCount
                    // at its previous value.
                    productCount = Integer.parseInt(editable.toString().trim());
                } catch (NumberFormatException e) {
                    LogOut.i(logTag, "count input not a number");
                }
                if (coinsBalance > 0 && selectedSku != null) refreshPriceSummary();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A click is ignored when NetworkUtils2.isFastClick() returns true.
        if (NetworkUtils2.isFastClick()) return;
        switch (view.getId()) {
            case R.id.address_add_layout:
                ActivityNavigator.goToNewAddress(this);
                break;
            case R.id.default_address_layout:
                // The id of the current address is passed along when one is set, and null
                // otherwise.
                ActivityNavigator.goToAddressList(this, 1, null == address ? null : address.getId());
                break;
            case R.id.product_add:
                updateProductCount(true);
                break;
            case R.id.product_minus:
                updateProductCount(false);
                break;
            case R.id.exchange:
                // The event is tracked even when submitExchange returns early on one of its
                // checks.
                submitExchange();
                AnalyticsUtil.trackEvent("app::order_check::confirm");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops further ticks. The handler is then nulled, so a tick already running on the
        // Timer thread finds nothing to post to.
        timer.cancel();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For requestCode 1, a result without data shows the add-address layout. submitExchange
        // then refuses to submit even if the address field still holds an earlier address.
        if (1 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            if (data != null) {
                address = (AddressEntity) data.getSerializableExtra("data");
                showAddress(address);
            } else {
                setHasAddress(false);
            }
        }

        // For requestCode 2, an OK result is passed back to this page's caller and the page
        // closes.
        if (2 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        // Unlike requestCode 1, a requestCode 32 result without data is ignored.
        if (32 == requestCode &&
                Activity.RESULT_OK == resultCode && null != data) {
            address = (AddressEntity) data.getSerializableExtra("data");
            showAddress(address);
        }
    }

    //============================================= logic =============================================

    private void setHasAddress(boolean hasAddresses) {
        addressAddLayout.setVisibility(hasAddresses ? View.GONE : View.VISIBLE);
        defaultAddressLayout.setVisibility(hasAddresses ? View.VISIBLE : View.GONE);
    }

    private void loadGoodsDetail() {
        // Without a goods id nothing is requested, so the loading indicator shown by
        // loadCoinsBalance is not dismissed here.
        if (!StringUtil.isEmpty(goodsId)) {
            HttpUtils.get(ApiUrls.productUrlPrefix + goodsId,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogOut.i(logTag, "getData::onSuccess::" + result);
                            if (null != result) {
                                parseGoodsDetail(result);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            NetworkUtils3.showNetworkError(OrderConfirmActivity.this);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {
                            // This is the only place that dismisses the loading indicator opened
                            // by loadCoinsBalance.
                            dismissLoading();
                        }
                    });
        }
    }


    /**
     * The response must parse to a data object. If it does not, the page keeps its empty product
     * views and stays open.
     */
    private void parseGoodsDetail(String result) {
        HttpRespObjectEntity<GoodsDetailEntity> entity = GsonUtils.fromJson2(result,
                new TypeToken<HttpRespObjectEntity<GoodsDetailEntity>>() {
                }.getType());
        if (null != entity && null != entity.getData()) {
            goodsDetail = entity.getData();
            // The goods must be on shelf and have some stock across all SKUs, otherwise the page
            // toasts and closes. For example, SKUs with remain counts 0, 2 and 3 total 5 and pass,
            // even if the selected SKU is the one with 0.
            if (goodsDetail.getShelf() && calculateTotalStock(goodsDetail) > 0) {
                productName.setText(goodsDetail.getName());

                // The loop does not break, so if several SKUs share the id the last one wins.
                for (GoodsDetailEntity.GoodsSku sku : goodsDetail.getGoodsSku()) {
                    if (sku.getId() == goodsSkuId) {
                        selectedSku = sku;
                    }
                }

                if (null != selectedSku) {
                    markImage.setImageURI(selectedSku.getMarkImage());
                    productPerPrice.setText(selectedSku.getPrice() + "乐高币");
                    productAttr.setText(selectedSku.getAttrSymbol());
                }

                // When the balance is not in yet, the total is still drawn, but the button shows
                // the insufficient-coins text until the balance arrives and this method runs
                // again.
                refreshPriceSummary();
            } else {
                ToastUtils.show(OrderConfirmActivity.this, getString(R.string.product_detail_shelf_title));
                finish();
            }
        }
    }

    private void loadCoinsBalance() {
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            // The loading indicator shown here is dismissed by loadGoodsDetail's onFinished, not
            // by this request's own callbacks.
            showLoading();
            LogOut.i(logTag, "url" + String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(this).getUserId()));

            HttpUtils.get(

                    String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(this).getUserId()),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogOut.i(logTag, "getCoinsBalance::result::" + result);
                            if (StringUtil.isNotEmpty(result)) {
                                HttpRespObjectEntity<String> entity = GsonUtils.fromJson2(result,
                                        new TypeToken<HttpRespObjectEntity<String>>() {
                                        }.getType());

                                if (null != entity && null != entity.getData()) {
                                    try {
                                        // The balance arrives as a string. If it cannot be parsed,
                                        // coinsBalance stays 0 and only the stack trace is
                                        // printed.
                                        coinsBalance = Float.parseFloat(entity.getData());
                                        // Redraws the summary in case the goods detail arrived
                                        // first; it does nothing while selectedSku is null.
                                        refreshPriceSummary();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            NetworkUtils3.showNetworkError(OrderConfirmActivity.this);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {
                        }
                    }
            );
        }
    }

    private void loadUserAddresses() {

        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            LogOut.i(logTag, "url" + String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()));

            HttpUtils.get(

                    String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogOut.i(logTag, "getUserAddresses::result::" + result);
                            if (StringUtil.isNotEmpty(result)) {
                                HttpRespNorListEntity<AddressEntity> entity = GsonUtils.fromJson2(result,
                                        new TypeToken<HttpRespNorListEntity<AddressEntity>>() {
                                        }.getType());
                                // Addresses are only parsed when the list has at least one entry;
                                // a null or empty list shows the add-address layout.
                                if (null != entity && null != entity.getData() && !entity.getData().isEmpty()) {
                                    // Prefer the default address, otherwise fall back to the first one
                                    for (AddressEntity addressEntity : entity.getData()) {
                                        if (addressEntity.getIsDefault()) {
                                            address = addressEntity;
                                            setHasAddress(true);
                                            showAddress(address);
                                            return;
                                        }

                                    }

                                    // No entry is marked default, so the first address in the
                                    // response is used.
                                    address = entity.getData().get(0);
                                    setHasAddress(true);
                                    showAddress(address);
                                } else {
                                    setHasAddress(false);
                                }
                            } else {
                                setHasAddress(false);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            NetworkUtils3.showNetworkError(OrderConfirmActivity.this);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    }
            );
        }
    }

    private void showAddress(AddressEntity address) {
        LogOut.i(logTag, "refreshAddress" + address.toString());
        // The text fields are filled from the address field, so callers set that field before
        // calling.
        if (null != address) {
            addressAddLayout.setVisibility(View.GONE);
            defaultAddressLayout.setVisibility(View.VISIBLE);
            StringBuffer addressText = new StringBuffer();
            addressText.append(this.address.getProvince()).append(" ").append(this.address.getCity()).append(" ").append(this.address.getDistrict());
            defaultAddress.setText(addressText);
            detailAddress.setText(this.address.getDetailAddress());
            addressFullName.setText(this.address.getFullName());
            addressPhoneNumber.setText(this.address.getContactMobile());
        }
    }

    /**
     * The remain counts of all SKUs are added up, and missing or empty SKU lists give 0, which
     * parseGoodsDetail treats as sold out.
     */
    private int calculateTotalStock(GoodsDetailEntity goods) {
        int count = 0;
        if (null != goods && null != goods.getGoodsSku() && goods.getGoodsSku().size() > 0) {
            for (GoodsDetailEntity.GoodsSku goodsSku : goods.getGoodsSku()) {
                count += goodsSku.getRemainCount();
            }
        }
        return count;
    }

    /**
     * The count can only move within 1 to the selected SKU's remain count. With 5 remaining, a
     * count of 5 stays 5 on +, and a count of 1 stays 1 on -. Each press rewrites the text, and
     * the TextWatcher then redraws the summary.
     */
    private void updateProductCount(boolean shouldIncrement) {
        if (null == selectedSku) {
            return;
        }
        if (shouldIncrement) {
            if (productCount >= selectedSku.getRemainCount()) {
                productCountInput.setText(String.valueOf(productCount));
            } else {
                productCountInput.setText(String.valueOf(++productCount));
            }
        } else {
            if (productCount <= 1) {
                productCountInput.setText(String.valueOf(productCount));
            } else {
                productCountInput.setText(String.valueOf(--productCount));
            }
        }

        // The stock warning appears whenever the count reaches the remain count. For example,
        // going from 4 to 5 with 5 remaining shows it as well, not only a blocked press.
        if (productCount >= selectedSku.getRemainCount()) {
            ToastUtils.show(this, "超出库存");
        }
    }

    /**
     * The total is productCount times the SKU price. For example, 2 items at 50 give 100, and with
     * a balance of 80 this exceeds it, so the insufficient-coins label and the other button text
     * are shown.
     */
    private void refreshPriceSummary() {
        if (selectedSku != null) {
            String summary = String.format("共%s件商品 合计:%s乐高币", productCount, productCount * selectedSku.getPrice());
            StringBuffer totalExplainStr = new StringBuffer();
            totalExplainStr.append("共").append(productCount).append("件商品 合计：").append(productCount * selectedSku.getPrice()).append("乐高币");
            totalExplain.setText(totalExplainStr);
            // Only the label and button text change here; the button still calls submitExchange,
            // which returns without doing anything when the balance is short.
            if (selectedSku.getPrice() * productCount > coinsBalance) {
                personalCoinsCount.setText("乐高币不足");
                exchangeButton.setText("去赚乐高币");
            } else {
                StringBuffer totalPriceStr = new StringBuffer();
                totalPriceStr.append("合计：").append(productCount * selectedSku.getPrice()).append("乐高币");
                personalCoinsCount.setText(totalPriceStr);
                exchangeButton.setText("立即兑换");
            }
        }
    }

    private void submitExchange() {
        if (UserCenterPrefs.getInstance(this).isLoggedIn()) {
            // An address must be set and the add-address layout hidden. The second check covers a
            // result with no data from the address screen, which hides the address without
            // clearing the field.
            if (null == address || addressAddLayout.getVisibility() == View.VISIBLE) {
                ToastUtils.show(this, "请选择收货地址");
                return;
            }

            if (null == selectedSku) {
                return;
            }

            // The checks repeat refreshPriceSummary's balance test and updateProductCount's stock
            // limit. A typed count can exceed the stock, and these checks then stop the submission
            // without a message.
            if (selectedSku.getPrice() * productCount > coinsBalance) {
                return;
            }

            if (productCount > selectedSku.getRemainCount()) {
                return;
            }

            LogOut.i(logTag, "url" + String.format(ApiUrls.userAddressesFormat, UserCenterPrefs.getInstance(this).getUserId()));

            // The body carries the user, address, count, SKU and goods ids and is sent as JSON via
            // GsonUtils.toJson2.
            OrderRequestBody orderRequestBody = new OrderRequestBody();
            orderRequestBody.setUser_id(UserCenterPrefs.getInstance(this).getUserId());
            orderRequestBody.setUser_address_id(address.getId());
            orderRequestBody.setCount(productCount);
            orderRequestBody.setGoods_sku_id(selectedSku.getId());
            orderRequestBody.setTimestamp((int) System.currentTimeMillis());
            orderRequestBody.setEkey("1");
            orderRequestBody.setGoods_id(goodsId);

            // Dismissed in onError below, in onSuccess when no payment is requested, or in
            // payOrder's onFinished once payment is requested.
            showLoading();
            HttpUtils.post(ApiUrls.ordersUrl,
                    null,
                    GsonUtils.toJson2(orderRequestBody),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogOut.i(logTag, "exchangeProducts::onSuccess::" + result);
                            if (StringUtil.isNotEmpty(result)) {
                                HttpRespObjectEntity<OrderStatusEntity> entity = GsonUtils.fromJson2(result,
                                        new TypeToken<HttpRespObjectEntity<OrderStatusEntity>>() {
                                        }.getType());
                                // Only a returned order with pay_status 0 goes on to payment. Any
                                // other or unparsable response just ends the loading state.
                                if (null != entity && null != entity.getData()
                                        && entity.getData().getPay_status() == 0) {
                                    payOrder(entity.getData().getId());
                                    // The return skips dismissLoading here so that the indicator
                                    // stays up until payOrder's request finishes.
                                    return;
                                }
                            }
                            dismissLoading();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            NetworkUtils3.showNetworkError(OrderConfirmActivity.this);
                            dismissLoading();
                            LogOut.i(logTag, "exchangeProducts::onError::" + throwable.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    }
            );
        }
    }

    /**
     * Sends PATCH to the formatted pay URL with order_id also in the parameters. Only a response
     * whose code is 1 counts as success and starts the countdown.
     */
    private void payOrder(String orderId) {
        if (UserCenterPrefs.getInstance(this).isLoggedIn() &&
                !StringUtil.isEmpty(orderId)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("order_id", orderId);

            LogOut.i(logTag, "url" + String.format(ApiUrls.ORDER_PAY_URL, orderId));

            HttpUtils.request(HttpMethod.PATCH,

                    String.format(ApiUrls.ORDER_PAY_URL, orderId),
                    params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogOut.i(logTag, "orderPay::result::" + result);

                            if (StringUtil.isNotEmpty(result)) {
                                HttpRespObjectEntity entity = GsonUtils.fromJson2(result,
                                        new TypeToken<HttpRespObjectEntity>() {
                                        }.getType());
                                if (null != entity && entity.getCode() == 1) {
                                    ToastUtils.show(OrderConfirmActivity.this, "兑换成功");
                                    startCountdown();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            NetworkUtils3.showNetworkError(OrderConfirmActivity.this);
                            // The OK result is still set after a failed payment, while the page
                            // itself stays open.
                            setResult(Activity.RESULT_OK);
                            ToastUtils.show(OrderConfirmActivity.this, "兑换失败");
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {
                            dismissLoading();
                        }
                    }
            );
        }
    }


    // Counts down the success dialog and leaves the page when it reaches zero
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownDialog == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    countdownSeconds--;
                    // Starting from 3, the ticks show 2 and then 1, and the third tick closes the
                    // dialog, opens the orders list unless the button already did, and finishes
                    // with RESULT_OK.
                    if (countdownSeconds <= 0) {
                        timer.cancel();
                        countdownDialog.dismiss();
                        if (autoFinish) {
                            ActivityNavigator.goToOrders(OrderConfirmActivity.this);
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        countdownDialog.setContent(String.format(countdownFormat, successText, countdownSeconds));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Call at most once: a TimerTask can be scheduled only once and a cancelled Timer accepts no
     * new tasks, so a second call throws IllegalStateException. Once the activity is finishing,
     * nothing is shown.
     */
    private void startCountdown() {
        if (null != countdownDialog && !isFinishing()) {
            countdownDialog.setContent(String.format(countdownFormat, successText, countdownSeconds));
            countdownDialog.show();
            // The first tick comes one second after the dialog appears, and then one every second,
            // so with countdownSeconds at 3 the page closes about three seconds after the payment
            // succeeds.
            timer.schedule(tt, 1000, 1000);
        }
    }
}
