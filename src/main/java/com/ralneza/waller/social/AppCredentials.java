/*
 * Groups the app IDs, secrets and key for WeChat, Weibo and QQ as constant strings on one
 * interface.
 */
package com.ralneza.waller.social;

public interface AppCredentials {

    String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    String QQ_APP_ID = "YOUR_QQ_APP_ID";
    String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
}
