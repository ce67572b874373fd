// Stand-in for the QQ wallet open-pay SDK: QQ's answer.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public static final int RET_SUCCESS = 0;
    public static final int RET_CANCEL = -1;

    public int retCode = RET_CANCEL;
    public String retMsg;
    public String apiName;
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == RET_SUCCESS;
    }
}
