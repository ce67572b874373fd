// Stand-in for the QQ wallet open-pay SDK: the answer to a payment request.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String transactionId;
    public String payTime;
    public String totalFee;
    public String callbackUrl;
    public String spData;
    public String payChannel;

    public boolean isPayByWeChat() {
        return "wechat".equals(payChannel);
    }
}
