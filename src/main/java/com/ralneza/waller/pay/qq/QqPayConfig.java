/*
 * Holds the constant identifiers for the QQ open pay API; CallbackActivity passes APP_ID to
 * OpenApiFactory when handling the payment callback.
 */
package com.ralneza.waller.pay.qq;

/**
 * QQ支付（openapi）配置
 */
public final class QqPayConfig {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String PARTNER_ID = "YOUR_QQ_PARTNER_ID";
    // 回调给本app使用的scheme
    public static final String URL_SCHEME = "YOUR_QQ_URL_SCHEME";
    public static final String APP_SIGN_HASH = "YOUR_QQ_SIGN_KEY";// 支付分配的密钥
}
