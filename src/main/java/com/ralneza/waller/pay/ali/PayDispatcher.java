package com.ralneza.waller.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ralneza.waller.pay.bean.OrderInfo;

import java.util.Locale;

/**
 * Alipay checkout: the order is handed to the Alipay client (PayTask), and its answer reaches the
 * caller's handler.
 */
public class PayDispatcher {

    /**
     * Pays on a worker thread, since the Alipay client blocks until the user finishes, then sends
     * what to handler with the raw result string in obj.
     */
    public static void pay(Context context, final Handler handler, OrderInfo orderInfo, final int what) {
        final String order = buildOrder(orderInfo);
        final PayTask payTask = new PayTask((Activity) context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = payTask.pay(order, true);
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
}
