/*
 * Runs the checkout screen for one order: it shows the product, lets the user pick QQ, WeChat or
 * Alipay, and starts that payment. Network calls run on the application executor and report back
 * through handler, which runs on the thread that built the activity. On Pay, fetchPayResponse
 * creates a trade and stores it in payResponse, and MSG_ORDER_READY copies it into orderInfo. It
 * then sends the trade to the chosen wallet, either directly for Alipay or after building a signed
 * request for WeChat or QQ. An Alipay success then confirms the purchase through fetchPayOrder,
 * shows PaySuccessDialog and closes the screen four seconds later.
 */
package com.ralneza.waller.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.pay.ali.PayDispatcher;
import com.ralneza.waller.pay.ali.PayResultParser;
import com.ralneza.waller.pay.b.BuyShopRequest;
import com.ralneza.waller.pay.b.CreateTradeRequest;
import com.ralneza.waller.pay.b.QqPayUrlBuilder;
import com.ralneza.waller.pay.b.WxPayUrlBuilder;
import com.ralneza.waller.pay.bean.OrderInfo;
import com.ralneza.waller.pay.bean.ShopPurchaseResult;
import com.ralneza.waller.pay.bean.TradeInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.PaySuccessDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PayOrderActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Codes for handler messages. The values 1 to 8 are each used once in the switch, so a new
     * code must not reuse any of them.
     */
    private static final int MSG_REQUEST_ERROR = 3;

    // 微信
    private static final int MSG_WX_REQUEST = 2;
    private IWXAPI wxApi;

    // QQ
    private TradeInfo payResponse;
    private IOpenApi qqApi;
    /**
     * Serial numbers for QQ pay requests. The first startQqPay call sends "1" and the next sends
     * "2", and the counter advances even when checkParams rejects the request.
     */
    private int serialCounter = 1;
    private static final int MSG_QQ_REQUEST = 7;
    private static final int MSG_QQ_ERROR = 8;

    /**
     * These are the ids of the on-screen choices. They are not the payWay codes sent to the
     * server, where 0 means Alipay, 1 WeChat and 2 QQ, so WAY_WEIXIN (0) is sent as 1 and WAY_ALI
     * (1) as 0.
     */
    private static final int WAY_WEIXIN = 0;
    private static final int WAY_ALI = 1;
    private static final int WAY_QQ = 2;

    private static final int MSG_ALI_RESULT = 5;

    public static final int MSG_PAY_FINISH = 1;

    public final static int MSG_ORDER_READY = 4;

    public static final int MSG_SHOW_SUCCESS = 6;

    /**
     * QQ is chosen until the user taps another row. Only updateWayChecks redraws the flags, so the
     * first check marks shown come from the layout.
     */
    private int selectedWay = WAY_QQ;

    private OrderInfo orderInfo;
    private ImageView productIcon;
    private TextView productName;
    private TextView productPrice;
    private ImageView weixinChooseFlag;
    private ImageView aliChooseFlag;
    private ImageView qqChooseFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected void initViews() {
        // The order must arrive as a Parcelable extra named "orderinfo". onViewsReady and every
        // payment path dereference it.
        orderInfo = getIntent().getParcelableExtra("orderinfo");
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.pay_toolbar_title));

        productIcon = (ImageView) findViewById(R.id.pay_res_icon);
        productName = (TextView) findViewById(R.id.pay_res_name);
        productPrice = (TextView) findViewById(R.id.pay_res_price);

        weixinChooseFlag = (ImageView) findViewById(R.id.pay_weixin_choose_flag);
        aliChooseFlag = (ImageView) findViewById(R.id.pay_ali_choose_flag);
        qqChooseFlag = (ImageView) findViewById(R.id.pay_qq_choose_flag);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.pay_qq_way_layout).setOnClickListener(PayOrderActivity.this);
        findViewById(R.id.pay_weixin_way_layout).setOnClickListener(PayOrderActivity.this);
        findViewById(R.id.pay_ali_way_layout).setOnClickListener(PayOrderActivity.this);
        findViewById(R.id.pay_done).setOnClickListener(this);
    }

    @Override
    protected void onViewsReady() {
        ImageLoaderManager.getInstance().displayResource(orderInfo.iconUrl,
                productIcon, R.drawable.defult_album);
        productName.setText(orderInfo.name);
        // The price text comes from a separate "price" extra, not from orderInfo. If that extra is
        // absent, string concatenation shows "￥null".
        String price = "￥" + getIntent().getStringExtra("price");
        productPrice.setText(price);

        // Both wallet clients are created here. onClick's QQ checks and startWxPay need them, so
        // this must run before any payment row can be tapped.
        qqApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_qq_way_layout:
                selectedWay = WAY_QQ;
                updateWayChecks();
                break;
            case R.id.pay_weixin_way_layout:
                selectedWay = WAY_WEIXIN;
                updateWayChecks();
                break;
            case R.id.pay_ali_way_layout:
                selectedWay = WAY_ALI;
                updateWayChecks();
                break;
            case R.id.pay_done:
                // 下单类型：0 支付宝，1 微信，2 QQ
                if (selectedWay == WAY_WEIXIN) {
                    Toast.makeText(this, R.string.pay_get_order, Toast.LENGTH_SHORT).show();
                    fetchPayResponse(orderInfo.id, 1);
                } else if (selectedWay == WAY_ALI) {
                    fetchPayResponse(orderInfo.id, 0);
                } else if (selectedWay == WAY_QQ) {
                    // QQ is checked twice before any network call: first that mobile QQ is
                    // installed, then that it supports the "pay" API. A failed check only shows a
                    // toast and stops there.
                    if (!execute2()) {
                        showToastText("手机未安装QQ！");
                    } else if (!isQqApiSupported()) {
                        showToastText("手机安装的QQ不支持支付！");
                    } else {
                        fetchPayResponse(orderInfo.id, 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three flags to the normal image before setting one, so at most one row looks
     * selected whatever was chosen before.
     */
    private void updateWayChecks() {
        qqChooseFlag.setImageResource(R.drawable.save_dialog_option_normal);
        weixinChooseFlag.setImageResource(R.drawable.save_dialog_option_normal);
        aliChooseFlag.setImageResource(R.drawable.save_dialog_option_normal);
        if (selectedWay == WAY_QQ) {
            qqChooseFlag.setImageResource(R.drawable.save_dialog_option_select);
        } else if (selectedWay == WAY_WEIXIN) {
            weixinChooseFlag.setImageResource(R.drawable.save_dialog_option_select);
        } else if (selectedWay == WAY_ALI) {
            aliChooseFlag.setImageResource(R.drawable.save_dialog_option_select);
        }
    }

    /**
     * Written on an executor thread by fetchPayOrder and read on the handler thread in
     * MSG_PAY_FINISH. It is only read after MSG_SHOW_SUCCESS has been sent for a non-null result.
     */
    private ShopPurchaseResult payOrder;

    /**
     * Confirms a paid order with the server. It is reached only after an Alipay status of 9000,
     * and a non-null result leads to the success dialog.
     */
    private void fetchPayOrder(final int orderId) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    BuyShopRequest request = new BuyShopRequest(PayOrderActivity.this);
                    payOrder = request.requestPurchase(PayOrderActivity.this, orderId);
                    if (payOrder != null) {
                        handler.sendEmptyMessage(MSG_SHOW_SUCCESS);
                    } else {
                        showToast(R.string.pay_failed);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Creates a trade for the order on the server. payWay is the server code (0 Alipay, 1 WeChat,
     * 2 QQ) and travels to MSG_ORDER_READY in arg1, so the handler can pick the wallet without
     * reading selectedWay again.
     */
    private void fetchPayResponse(final int orderId, final int payWay) {
        if (NetworkUtils.isAnyNetworkConnected(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CreateTradeRequest request = new CreateTradeRequest(PayOrderActivity.this);
                    payResponse = request.requestTrade(PayOrderActivity.this, orderId, payWay);
                    if (payResponse != null) {
                        Message message = handler.obtainMessage(MSG_ORDER_READY);
                        message.arg1 = payWay;
                        handler.sendMessage(message);
                    } else {
                        showToast(R.string.pay_get_order_failed);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Built without a Looper, so it uses the looper of the thread that constructs the activity.
     * That lets worker threads hand results to code that touches views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALI_RESULT:
                    handlePayResult(msg);
                    break;
                case MSG_ORDER_READY:
                    // Only a trade with ret 0 goes on. Any other ret leaves the message with no
                    // further action.
                    if (payResponse.ret == 0) {
                        orderInfo.tradeNo = payResponse.tradeNo;
                        orderInfo.notifyUrl = payResponse.notifyUrl;
                        orderInfo.amount = payResponse.money;
                        // The shop id and price are saved before any wallet is started, so they
                        // are already stored when the wallet returns.
                        AppPreferences.setPayShopid(PayOrderActivity.this,
                                orderInfo.id);
                        AppPreferences.setPayPrice(PayOrderActivity.this,
                                (float) orderInfo.amount);
                        // A ret-0 trade whose arg1 is outside 0 to 2 shows the server's message
                        // instead of starting a payment.
                        if (msg.arg1 == 0) {
                            PayDispatcher.pay(
                                    PayOrderActivity.this, handler, orderInfo, MSG_ALI_RESULT);
                        } else if (msg.arg1 == 1) {
                            requestWxOrder();
                        } else if (msg.arg1 == 2) {
                            requestQqOrder();
                        } else {
                            showToastText(payResponse.msg);
                        }
                    }
                    break;
                case MSG_REQUEST_ERROR:
                    Log.d("PAY_GET", "服务器请求错误");
                    Toast.makeText(PayOrderActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WX_REQUEST:
                    startWxPay(msg.obj.toString());
                    break;
                case MSG_PAY_FINISH:
                    // successDialog is assigned only in MSG_SHOW_SUCCESS, so this message must
                    // follow that one, as the delayed post below ensures.
                    successDialog.dismiss();
                    AppPreferences.setUpdateShopres(PayOrderActivity.this, true);
                    AppPreferences.setPayApkurl(PayOrderActivity.this, payOrder.downloadUrl);
                    finish();
                    break;
                case MSG_SHOW_SUCCESS:
                    successDialog = new PaySuccessDialog();
                    successDialog
                            .show(getFragmentManager(), "paySuccessDialog");
                    // The dialog stays up for 4000 ms before MSG_PAY_FINISH dismisses it, saves
                    // the download URL and closes the activity.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            handler.sendEmptyMessage(MSG_PAY_FINISH);
                        }
                    }, 4000);
                    break;
                case MSG_QQ_REQUEST:
                    startQqPay(msg.obj.toString());
                    break;
                case MSG_QQ_ERROR:
                    Log.d("PAY_GET", "服务器请求错误");
                    Toast.makeText(PayOrderActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    private PaySuccessDialog successDialog;

    private void handlePayResult(Message msg) {
        // PayDispatcher is expected to put the raw Alipay result string in msg.obj. Only status
        // 9000 goes on to confirm the purchase with the server.
        PayResultParser resultParser = new PayResultParser((String) msg.obj);
        String resultStatus = resultParser.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            fetchPayOrder(orderInfo.id);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // "8000"代表支付结果还在等待确认
            Toast.makeText(this, R.string.pay_result_confirming, Toast.LENGTH_SHORT).show();
        } else {
            // 其他值判断为支付失败
            Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the WeChat request from the trade in payResponse, so it must only run after
     * MSG_ORDER_READY. A null or empty result is reported as MSG_REQUEST_ERROR.
     */
    private void requestWxOrder() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                WxPayUrlBuilder builder = new WxPayUrlBuilder(PayOrderActivity.this);
                String result = builder.buildUrl(payResponse, orderInfo.name);
                if (result != null && result.length() > 0) {
                    Message message = handler.obtainMessage(MSG_WX_REQUEST);
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(MSG_REQUEST_ERROR);
                }
            }
        });
    }


    private void startWxPay(String result) {
        try {
            // 检测服务器返回的数据是啥
            JSONObject payJson = new JSONObject(result);
            // A reply containing "retcode" is treated as an error, and its "retmsg" is shown
            // instead of starting WeChat.
            if (payJson.has("retcode")) {
                Log.d("PAY_GET", "返回错误" + payJson.getString("retmsg"));
                Toast.makeText(this, "返回错误" + payJson.getString("retmsg"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Each field is read with getString, so a missing key throws JSONException, and
                // the catch below shows it as a toast.
                PayReq req = new PayReq();
                req.appId = payJson.getString("appid");
                req.partnerId = payJson.getString("partnerid");
                req.prepayId = payJson.getString("prepayid");
                req.nonceStr = payJson.getString("noncestr");
                req.timeStamp = payJson.getString("timestamp");
                req.packageValue = payJson.getString("package");
                req.sign = payJson.getString("sign");
                req.extData = "app data";
                showToast(R.string.pay_wx_request);
                wxApi.sendReq(req);
                // The activity closes right after the request is handed to WeChat, so this screen
                // never sees the payment outcome.
                finish();
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Mirrors requestWxOrder for QQ. It reads payResponse, which was set before MSG_ORDER_READY,
     * and reports an empty or null result as MSG_QQ_ERROR.
     */
    private void requestQqOrder() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                QqPayUrlBuilder builder = new QqPayUrlBuilder(PayOrderActivity.this);
                String result = builder.buildUrl(payResponse, orderInfo.name);
                if (result != null && result.length() > 0) {
                    Message message = handler.obtainMessage(MSG_QQ_REQUEST);
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(MSG_QQ_ERROR);
                }
            }
        });
    }


    /**
     * Reports whether mobile QQ is installed, through qqApi. onClick calls this before
     * isQqApiSupported.
     */
    public boolean execute2() {
        return qqApi.isMobileQQInstalled();
    }

    public boolean isQqApiSupported() {
        return qqApi.isMobileQQSupportApi("pay");
    }

    public void startQqPay(String tokenId) {

        // The check only warns and does not return. An empty string then fails in the JSONObject
        // constructor and reaches the catch, which shows a second toast.
        if (TextUtils.isEmpty(tokenId)) {
            Toast.makeText(this, "tokenId is null.", Toast.LENGTH_LONG).show();
        }

        try {
            // Despite the parameter name, the value is the JSON built by QqPayUrlBuilder. It must
            // contain appId, tokenId, pubAcc, nonce, bargainorId, signtype and sign.
            JSONObject bunp = new JSONObject(tokenId);
            PayApi api = new PayApi();
            api.appId = bunp.getString("appId");
            api.serialNumber = "" + serialCounter++;
            api.callbackScheme = "qwalletYOUR_QQ_APP_ID";
            api.tokenId = bunp.getString("tokenId");
            api.pubAcc = bunp.getString("pubAcc");
            api.pubAccHint = "";
            api.nonce = bunp.getString("nonce");
            // The timestamp is taken locally in whole seconds; integer division drops the
            // milliseconds, so 1234567 ms becomes 1234.
            api.timeStamp = System.currentTimeMillis() / 1000;
            api.bargainorId = bunp.getString("bargainorId");
            api.sigType = bunp.getString("signtype");
            api.sig = bunp.getString("sign");

            // If checkParams rejects the request, nothing is shown and the activity stays open.
            // Only a request that passes goes to QQ and closes the screen.
            if (api.checkParams()) {
                qqApi.execApi(api);
                finish();
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signs a PayApi in place with HMAC-SHA1 and sets both sig and sigType. The signed text has
     * its keys in alphabetical order, for example appId=A&bargainorId=B&nonce=N&pubAcc=&tokenId=T,
     * and pubAcc is always empty, whatever api.pubAcc holds.
     */
    public void signQqParams(PayApi api) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("appId=").append(api.appId);
        builder.append("&bargainorId=").append(api.bargainorId);
        builder.append("&nonce=").append(api.nonce);
        builder.append("&pubAcc=").append("");
        builder.append("&tokenId=").append(api.tokenId);

        // The HMAC key is this key string with "&" appended, encoded as UTF-8 on the next lines,
        // the same encoding used for the signed text.
        String keyValue = "YOUR_QQ_PAY_KEY" + "&";
        final String ALGORITHM_NAME = "HmacSHA1";

        byte[] key = keyValue.getBytes("UTF-8");
        SecretKeySpec signKey = new SecretKeySpec(key, ALGORITHM_NAME);
        Mac mac = Mac.getInstance(ALGORITHM_NAME);
        mac.init(signKey);
        byte[] buf = builder.toString().getBytes("UTF-8");
        byte[] rawHmac = mac.doFinal(buf);
        // NO_WRAP keeps the Base64 signature on one line, with no trailing newline to be carried
        // into sig.
        String result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        api.sig = result;
        api.sigType = "HMAC-SHA1";
    }

}
