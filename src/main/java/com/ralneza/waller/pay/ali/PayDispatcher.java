package com.ralneza.waller.pay.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralneza.waller.pay.bean.OrderInfo;

import java.util.Locale;

/**
 * Alipay checkout. STAND-IN: this build carries no Alipay SDK, so the order is handed to
 * requestPayment below, a stand-in for the Alipay client that always answers unpaid
 * (resultStatus 6001, cancelled). The answer reaches the caller's handler like a real one.
 */
public class PayDispatcher {

    /** Result string of an unpaid order, in the format the Alipay client returns. */
    private static final String UNPAID_RESULT = "resultStatus={6001};memo={Alipay is not available};result={}";

    /**
     * Pays on a worker thread, since the Alipay client blocks until the user finishes, then sends
     * what to handler with the raw result string in obj.
     */
    public static void pay(Context context, final Handler handler, OrderInfo orderInfo, final int what) {
        final String order = buildOrder(orderInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = requestPayment(order);
                Message msg = handler.obtainMessage(what);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private static String buildOrder(OrderInfo orderInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("out_trade_no=\"").append(orderInfo.tradeNo).append("\"");
        sb.append("&subject=\"").append(orderInfo.name).append("\"");
        sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", orderInfo.amount)).append("\"");
        sb.append("&notify_url=\"").append(orderInfo.notifyUrl).append("\"");
        sb.append("&payment_type=\"1\"&_input_charset=\"utf-8\"");
        return sb.toString();
    }

    /**
     * Stand-in for the Alipay client: the order is never paid.
     */
    private static String requestPayment(String order) {
        return UNPAID_RESULT;
    }
}
