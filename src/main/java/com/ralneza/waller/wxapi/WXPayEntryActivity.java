/*
 * Shows the outcome of a WeChat payment. onViewsReady creates the IWXAPI and hands it the
 * launching intent, and onNewIntent does the same for later intents; the API then calls back
 * onResp. On success, the shop id and price are read from AppPreferences, and queryOrder runs a
 * purchase request on the application executor. The request posts MSG_PAY_SUCCESS or
 * MSG_PAY_FAILED to the handler, which updates the text views on the main thread and shows a
 * dialog. Every dialog shown here is dismissed by a handler message sent 4000 ms later. The views
 * found in initData must exist before onResp or the handler touch them.
 */
package com.ralneza.waller.wxapi;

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
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.PayFailDialog;
import com.ralneza.waller.view.PaySuccessDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 支付结果接受界面
 */
public class WXPayEntryActivity extends BaseAppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    private ImageView payWayIcon;
    private TextView payWayName;
    private TextView payResultInfo;
    private TextView payPriceInfo;
    private TextView payWxPrice;
    /**
     * Written by the worker thread in queryOrder and non-null only when the purchase request
     * returned a result; the done button uses it to decide whether to save preferences.
     */
    private ShopPurchaseResult payOrder;
    /**
     * Price read from preferences on success and shown by concatenation, e.g. 6.0f gives "6.0元"
     * and "-6.0".
     */
    private float payAmount;
    private PaySuccessDialog successDialog;
    private PayFailDialog failDialog;
    /**
     * Cancellation reuses the PayFailDialog class but has its own field, so its dismiss message
     * closes this dialog and not failDialog.
     */
    private PayFailDialog cancelDialog;
    /**
     * Codes 1 to 3 close the matching dialog; codes 4 and 5 carry the result of the background
     * query back to this handler.
     */
    private static final int MSG_DISMISS_SUCCESS = 1;
    private static final int MSG_DISMISS_FAIL = 2;
    private static final int MSG_DISMISS_CANCEL = 3;
    private static final int MSG_PAY_SUCCESS = 4;
    private static final int MSG_PAY_FAILED = 5;

    /**
     * A Handler built without a Looper binds to the creating thread, here the main thread, so the
     * view updates below run on the UI thread even when the worker sends the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_SUCCESS:
                    // Relies on the field assigned by the case that scheduled this message.
                    successDialog.dismiss();
                    break;
                case MSG_DISMISS_FAIL:
                    failDialog.dismiss();
                    break;
                case MSG_DISMISS_CANCEL:
                    cancelDialog.dismiss();
                    break;
                case MSG_PAY_SUCCESS:
                    payResultInfo.setText(R.string.pay_sucess);
                    payPriceInfo.setText(payAmount + "元");
                    payWxPrice.setText("-" + payAmount);
                    successDialog = new PaySuccessDialog();
                    successDialog.show(getFragmentManager(), "paySuccessDialog");
                    // Posts a runnable that sends MSG_DISMISS_SUCCESS back into this same handler
                    // after 4000 ms, closing the dialog automatically.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(MSG_DISMISS_SUCCESS);
                        }
                    }, 4000);
                    break;
                case MSG_PAY_FAILED:
                    payResultInfo.setText(R.string.pay_failed);
                    // A failure always shows a zero amount, whatever price was stored.
                    payPriceInfo.setText("0.00元");
                    payWxPrice.setText("-0.00");
                    payResultInfo.setText(R.string.pay_failed);
                    failDialog = new PayFailDialog();
                    failDialog.show(getFragmentManager(), "payFailDialog");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(MSG_DISMISS_FAIL);
                        }
                    }, 4000);
                    break;
            }
        }
    };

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
        payWayIcon.setImageResource(R.drawable.pay_wx_icon);
        payWayName.setText(R.string.pay_way_wx);
        // handleIntent parses the intent and dispatches to onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.pay_result_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payOrder is null when the request failed, was skipped offline or has not
                // finished; in that case the button only closes the screen.
                if (payOrder != null) {
                    AppPreferences.setUpdateShopres(WXPayEntryActivity.this, true);
                    AppPreferences.setPayApkurl(WXPayEntryActivity.this,payOrder.downloadUrl);
                }
                WXPayEntryActivity.this.finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest payment result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests are ignored; only payment responses change this screen.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //类型5为微信支付回调
        if (resp.getType() == 5) {
            // errCode 0 means success, -1 failure and -2 cancellation; any other code matches no
            // branch and leaves the screen unchanged.
            if (resp.errCode == 0) {
                //支付成功，生成订单信息
                int payShopId = AppPreferences.getPayShopid(this);
                // The amount comes from preferences, not from the WeChat response.
                payAmount = AppPreferences.getPayPrice(this);
                // Success is not shown yet; the screen waits for the purchase request to report
                // back through the handler.
                queryOrder(payShopId);
            } else if (resp.errCode == -1) {
                //支付失败，弹出支付失败对话框
                payResultInfo.setText(R.string.pay_failed);
                // Same display as MSG_PAY_FAILED, but run directly on the thread that delivered
                // onResp.
                payPriceInfo.setText("0.00元");
                payWxPrice.setText("-0.00");
                failDialog = new PayFailDialog();
                failDialog.show(getFragmentManager(), "payFailDialog");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_DISMISS_FAIL);
                    }
                }, 4000);
            } else if (resp.errCode == -2) {
                //取消支付
                payResultInfo.setText(R.string.pay_cancel);
                payPriceInfo.setText("0.00元");
                payWxPrice.setText("-0.00");
                cancelDialog = new PayFailDialog();
                cancelDialog.show(getFragmentManager(), "payCancelDialog");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_DISMISS_CANCEL);
                    }
                }, 4000);
            }
        }
    }

    /**
     * 发送账单请求
     * @param shopId 商品id
     */
    private void queryOrder(final int shopId) {
        // When offline, only a toast is shown, so payOrder stays null and the views keep their
        // layout defaults.
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            // The network call runs on the shared executor off the main thread, and its result
            // returns only by handler message.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    BuyShopRequest mRequest = new BuyShopRequest(WXPayEntryActivity.this);
                    // A null result becomes MSG_PAY_FAILED, even though WeChat reported the
                    // payment as successful.
                    payOrder = mRequest.requestPurchase(WXPayEntryActivity.this, shopId);
                    if (payOrder != null) {
                        handler.sendEmptyMessage(MSG_PAY_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(MSG_PAY_FAILED);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }
}
