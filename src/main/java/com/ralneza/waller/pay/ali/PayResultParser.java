package com.ralneza.waller.pay.ali;

import android.text.TextUtils;

/**
 * Reads an Alipay result string such as
 * "resultStatus={9000};memo={};result={...}": each field is key={value}, separated by ";".
 */
public class PayResultParser {
    private static final String STATUS_PREFIX = "resultStatus={";

    private String resultStatus;

    public PayResultParser(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String field : rawResult.split(";")) {
            if (field.startsWith(STATUS_PREFIX) && field.endsWith("}")) {
                resultStatus = field.substring(STATUS_PREFIX.length(), field.length() - 1);
            }
        }
    }

    /**
     * "9000" paid, "8000" waiting for confirmation, anything else (or null) not paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
