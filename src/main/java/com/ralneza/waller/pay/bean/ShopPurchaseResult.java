/*
 * Parsed purchase reply: ret code, message and download URL from BuyShopRequest.
 */
package com.ralneza.waller.pay.bean;

import java.io.Serializable;

/**
 * 购买Purchase 返回结果bean
 */
public class ShopPurchaseResult implements Serializable {
    public int ret;
    public String msg;
    public String downloadUrl;
}
