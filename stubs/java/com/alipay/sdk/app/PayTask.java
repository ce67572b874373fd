// Stand-in for the Alipay client SDK (a billing service that can't be had): every order comes
// back unpaid, as cancelled, in the result format the real client returns.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real client would while the user pays; here the order is never paid. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={Alipay is not available};result={}";
    }
}
