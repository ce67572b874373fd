// Stand-in for the QQ wallet open-pay SDK: answers unpaid; no QQ wallet can take a payment here.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }

            // Always returns false and opens nothing, where the real SDK hands the request to
            // mobile QQ.
            @Override
            public boolean execApi(BaseApi api) {
                return false;
            }

            /** Any callback reaching the app is answered as a cancelled payment. */
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = PayResponse.RET_CANCEL;
                response.retMsg = "cancelled";
                response.apiName = "pay";
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
