/*
 * Receives the QQ wallet payment callback and shows the payment result screen. onViewsReady
 * creates the open API with QqPayConfig.APP_ID and passes it the launch intent, and onNewIntent
 * does the same for later intents, with this activity as listener. onOpenResponse either runs
 * loadPurchaseResult, which calls BuyShopRequest on the application executor and posts a show
 * message, or shows the cancel dialog directly. messageHandler5 updates the views on the main
 * thread and dismisses each dialog 4000 ms later through a second message. The done button stores
 * the download URL only when the purchase query succeeded.
 */
package com.ralneza.waller.pay.qq;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.pay.b.BuyShopRequest;
import com.ralneza.waller.pay.bean.ShopPurchaseResult;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.PayFailDialog;
import com.ralneza.waller.view.PaySuccessDialog;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class CallbackActivity extends BaseAppCompatActivity implements
        IOpenApiListener {
    private static final String TAG = "CallbackActivity";

    private IOpenApi openApi;

    private ImageView payWayIcon;
    private TextView payWayName;
    private TextView payResultInfo;
    private TextView payPriceInfo;
    private TextView payWxPrice;

    /**
     * Assigned on the executor thread; it stays null until a query succeeds.
     */
    private ShopPurchaseResult purchaseResult; // 购买后返回结果
    /**
     * Read from AppPreferences in onOpenResponse and shown only by MSG_SHOW_SUCCESS.
     */
    private float payAmount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_result;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initToolbar("");

        payWayIcon = (ImageView) findViewById(R.id.pay_way_icon);
        payWayName = (TextView) findViewById(R.id.pay_way_name);
        payResultInfo = (TextView) findViewById(R.id.pay_result_info);
        payPriceInfo = (TextView) findViewById(R.id.pay_price_info);
        payWxPrice = (TextView) findViewById(R.id.pay_wx_price);
    }

    @Override
    protected void onViewsReady() {
        payWayIcon.setImageResource(R.drawable.pay_mqq_icon);
        payWayName.setText(R.string.pay_way_qq);

        // 手Q的openapi入口
        openApi = OpenApiFactory.getInstance(this, QqPayConfig.APP_ID);
        // handleIntent reads the intent sent back by QQ and calls onOpenResponse on this listener.
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.pay_result_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the update flag and download URL to AppPreferences before closing; after a
                // failure, a cancel or a query still running, it only finishes.
                if (purchaseResult != null) {
                    // 购买成功
                    AppPreferences.setUpdateShopres(CallbackActivity.this, true);
                    AppPreferences.setPayApkurl(CallbackActivity.this, purchaseResult.downloadUrl);
                }
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback intent.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        String result = "";
        if (response == null) {
            DebugLog.logError(TAG + "response is null!");
            return;
        }

        if (response instanceof PayResponse) {
            PayResponse payResponse = (PayResponse) response;
            result = " retCode:" + payResponse.retCode + " apiName:"
                    + payResponse.apiName + " serialnumber:"
                    + payResponse.serialNumber + " isSucess:"
                    + payResponse.isSuccess() + " retCode:"
                    + payResponse.retCode + " retMsg:" + payResponse.retMsg;

            // A success paid through WeChat takes neither branch, so no query runs and the result
            // texts stay as the layout set them.
            if (payResponse.isSuccess()){
                // 非微信支付时，查询购买结果
                if (!payResponse.isPayByWeChat()) {
                    result += " transactionId:" + payResponse.transactionId
                            + " payTime:" + payResponse.payTime + " callbackUrl:"
                            + payResponse.callbackUrl + " totalFee:"
                            + payResponse.totalFee + " spData:" + payResponse.spData;
                    // Shop id and price come from AppPreferences, so they must have been stored
                    // before the QQ payment was started.
                    int shopId = AppPreferences.getPayShopid(this);
                    payAmount = AppPreferences.getPayPrice(this);
                    loadPurchaseResult(shopId);
                }
            }else{
                payResultInfo.setText(R.string.pay_cancel);
                payPriceInfo.setText("0.00元");
                payWxPrice.setText("-0.00");

                // A cancel or failure reported by QQ shows the fail dialog at once without a
                // server query; the delayed 3 is MSG_DISMISS_CANCEL, which closes it after 4000
                // ms.
                cancelDialog = new PayFailDialog();
                cancelDialog.show(getFragmentManager(), "payCancelDialog");
                messageHandler5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler5.sendEmptyMessage(3);
                    }
                }, 4000);
            }
        } else {
            DebugLog.logError(TAG + "response is not PayResponse.");
            return;
        }
    }


    /**
     * The what codes of messageHandler5: 1 to 3 dismiss the matching dialog, and 4 and 5 fill the
     * views and show a dialog.
     */
    private static final int MSG_DISMISS_SUCCESS = 1;
    private static final int MSG_DISMISS_FAILURE = 2;
    private static final int MSG_DISMISS_CANCEL = 3;

    private static final int MSG_SHOW_SUCCESS = 4;
    private static final int MSG_SHOW_FAILURE = 5;

    private PaySuccessDialog successDialog;
    private PayFailDialog failDialog;
    private PayFailDialog cancelDialog;

    /**
     * This Handler is created with the activity on the main thread, so it runs on the main looper.
     * The executor thread therefore reaches the views and dialogs only through these messages.
     * Each show case schedules its own dismiss 4000 ms later.
     */
    private Handler messageHandler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_SUCCESS:
                    successDialog.dismiss();
                    break;
                case MSG_DISMISS_FAILURE:
                    failDialog.dismiss();
                    break;
                case MSG_DISMISS_CANCEL:
                    cancelDialog.dismiss();
                    break;
                case MSG_SHOW_SUCCESS:
                    payResultInfo.setText(R.string.pay_sucess);
                    // payAmount is a float, so a price of 6 is shown as 6.0元 and -6.0.
                    payPriceInfo.setText(payAmount + "元");
                    payWxPrice.setText("-" + payAmount);

                    successDialog = new PaySuccessDialog();
                    successDialog.show(getFragmentManager(), "paySuccessDialog");
                    messageHandler5.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageHandler5.sendEmptyMessage(MSG_DISMISS_SUCCESS);
                        }
                    }, 4000);
                    break;
                case MSG_SHOW_FAILURE:
                    // Reached when BuyShopRequest returned null, even though QQ had reported the
                    // payment as successful.
                    payResultInfo.setText(R.string.pay_failed);
                    payPriceInfo.setText("0.00元");
                    payWxPrice.setText("-0.00");

                    // 支付失败
                    payResultInfo.setText(R.string.pay_failed);
                    failDialog = new PayFailDialog();
                    failDialog.show(getFragmentManager(), "payFailDialog");
                    messageHandler5.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageHandler5.sendEmptyMessage(MSG_DISMISS_FAILURE);
                        }
                    }, 4000);
                    break;
            }
        }
    };

    /**
     * 在后台请求购买结果，并通知界面显示成功或失败
     * @param shopid
     */
    private void loadPurchaseResult(final int shopid) {
        // Without a connection only a toast appears: no dialog is shown and purchaseResult stays
        // null.
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable(){
                @Override
                public void run() {
                    // 发起购买接口请求操作
                    BuyShopRequest buyShopRequest = new BuyShopRequest(CallbackActivity.this);
                    // purchaseResult is assigned before the message is sent, so the handler and
                    // the done button both see this query's outcome.
                    purchaseResult = buyShopRequest.requestPurchase(CallbackActivity.this, shopid);
                    if (purchaseResult != null) {
                        messageHandler5.sendEmptyMessage(MSG_SHOW_SUCCESS);
                    } else {
                        messageHandler5.sendEmptyMessage(MSG_SHOW_FAILURE);
                    }
                }
            });
        } else {
            // 无网络
            showToast(R.string.network_not_available);
        }
    }
}
