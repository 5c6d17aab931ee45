/*
 * Pays the order whose id arrives in the intent extra "id" with a PATCH request, then shows a
 * countdown dialog with the outcome and closes the screen. handleArguments builds the timer task
 * and the dialog, and initData2 starts payOrder. The request callback records success or failure
 * in paymentResultStatusText, and onFinished calls showCountdown, which shows the dialog and
 * schedules the task once a second. Each tick posts message 1 to mHandler, which lowers
 * countdownSecond and either updates the text or dismisses the dialog and finishes. If the user is
 * not logged in or the id is empty, no request is sent and no dialog appears.
 */
package com.ralreren.albatross.activity.mall.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.dialog.MigrationDialog;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;

/**
 * 用户支付成功后，显示信息
 */
public class OrderPaymentActivity extends BaseActivity {

    private final String logTag = "OrderPaymentActivity";


    /**
     * 订单id
     */
    private String orderId;
    /**
     * A single timer whose background thread runs the task. It is cancelled in onDestroy, which
     * stops further ticks.
     */
    private final Timer timer = new Timer();
    /**
     * Built in handleArguments and scheduled only from showCountdown, so ticks start only after
     * the payment request has finished.
     */
    private TimerTask task;

    /**
     * 支付倒计时对话框
     */
    private MigrationDialog countdownDialog;

    /**
     * 倒计时秒数
     */
    private int countdownSecond = 3;
    /**
     * The first %s is the status text and the second is the seconds left. For example, the status
     * "成功" with 2 seconds formats as "兑换成功,2秒后消失".
     */
    private String countdownTextFormat = "兑换%s,%s秒后消失";
    /**
     * This starts as failure. Only a reply with code 1 sets it to success, and onError sets it back
     * to failure.
     */
    private String paymentResultStatusText = "失败";


    /**
     * Created with no Looper argument while the activity is built, so it handles messages on the
     * main thread. That lets the timer thread update the dialog and finish the activity safely.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (countdownDialog != null) {
                switch (msg.what) {
                    case 1:
                        // Counter trace: the dialog first shows 3. The tick at 1 s gives 2 and the
                        // tick at 2 s gives 1. The tick at 3 s reaches 0, which dismisses the
                        // dialog and closes the screen.
                        countdownSecond--;
                        if (countdownSecond <= 0) {
                            countdownDialog.dismiss();
                            finish();
                        } else {
                            countdownDialog.setContent(String.format(countdownTextFormat, paymentResultStatusText, countdownSecond));
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_payment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 停止倒计时，避免销毁后继续向已置空的Handler发送消息
        timer.cancel();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

    }

    @Override
    public void handleArguments(Bundle args) {

        // A missing extra leaves orderId null, and payOrder then sends nothing.
        orderId = getIntent().getStringExtra("id");
        LogOut.i(logTag, "id=" + orderId);
        task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so it only posts a message instead of
                // touching views.
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };

        // Tapping btn_next closes the screen at once, without waiting for the countdown to end.
        countdownDialog = new MigrationDialog(this, 5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_next:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        countdownDialog.setCancelable(false);//设置为非强制消失（不响应点击对话框外情况消失）
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData2(LayoutInflater inflater) {
        setMiddleText("兑换成功");
        setRightVisible(false);

        // Only the request callback shows the dialog, so nothing appears until the reply or error
        // arrives.
        payOrder(orderId);
    }

    @Override
    public void initListeners() {

    }


    /**
     * 支付订单
     *
     * @param orderId
     */
    private void payOrder(String orderId) {

        // Both conditions are required. Otherwise the method returns without a request, and the
        // screen stays open with no dialog.
        if (UserCenterPrefs.getInstance(this).isLoggedIn() && !StringUtil.isEmpty(orderId)) {
            // 设置参数
            HashMap<String, String> args = new HashMap<String, String>();
            // The order id is sent both as the "order_id" parameter and inside the formatted URL.
            args.put("order_id", String.valueOf(orderId));

            LogOut.i(logTag, "url" + String.format(ApiUrls.ORDER_PAY_URL, orderId));
            HttpUtils.request(HttpMethod.PATCH, String.format(ApiUrls.ORDER_PAY_URL, orderId), args, new Callback.CommonCallback() {

                @Override
                public void onSuccess(Object o) {
                    // The success payload is treated as the raw response string.
                    parseResult((String) o);
                }


                @Override
                public void onError(Throwable throwable, boolean b) {
                    // The result of the network check is not used. The status is set to failure,
                    // and onFinished still shows the dialog.
                    NetworkUtils3.checkNetwork(OrderPaymentActivity.this);
                    paymentResultStatusText = "失败";
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after both success and error, so the countdown appears
                    // either way, unless the screen is already closing.
                    showCountdown();
                }


                // An empty or unparsable reply, or any code other than 1, leaves the status at
                // "失败" and shows no toast.
                public void parseResult(String result) {
                    LogOut.i(logTag, "orderPay::result::" + result);

                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity respObject = GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity>() {
                        }.getType());

                        if (respObject != null && respObject.getCode() == 1) {
                            // success
                            ToastUtils.show(OrderPaymentActivity.this, "支付成功");

                            // Marks the result as RESULT_OK, so the calling screen can tell when
                            // this one finishes after a successful payment.
                            setResult(RESULT_OK);
                            paymentResultStatusText = "成功";
                        }
                    }
                }
            });
        }
    }


    /**
     * 显示倒计时
     */
    private void showCountdown() {
        // Skips the dialog when the activity is already finishing, for example after the user has
        // left.
        if (countdownDialog != null && !isFinishing()) {
            countdownDialog.setContent(String.format(countdownTextFormat, paymentResultStatusText, countdownSecond));
            countdownDialog.show();
            // The first tick comes one second after the dialog appears, then one comes every
            // second.
            timer.schedule(task, 1000, 1000);
        }
    }
}
