/*
 * Create-trade reply filled by CreateTradeRequest; pay URL builders read its money and tradeNo.
 */
package com.ralneza.waller.pay.bean;

import java.io.Serializable;

/**
 * TradeInfo bean
 */
public class TradeInfo implements Serializable {
    public int ret;
    public String msg;
    public String tradeNo;
    public String notifyUrl;
    public double money;
}
