/*
 * Parcelable holder for one order. The product fields and the fields that come back from the
 * server after ordering travel together. The parcel layout depends on the read and write order
 * matching exactly.
 */
package com.ralneza.waller.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待支付的订单：商品(资源)信息，以及下单后服务器返回的交易号、通知地址和金额(元)。
 */
public class OrderInfo implements Parcelable {
    public int id;//商品ID(shopid)
    public String name;//商品名称
    public String iconUrl;//商品图标URL
    public String tradeNo;//交易号
    public String notifyUrl;//支付结果通知地址
    public double amount;//金额，单位元

    public OrderInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, iconUrl, tradeNo, notifyUrl,
     * amount. A new field must go at the same position in both methods, or the values shift.
     */
    protected OrderInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        tradeNo = in.readString();
        notifyUrl = in.readString();
        amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(tradeNo);
        dest.writeString(notifyUrl);
        dest.writeDouble(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this CREATOR to rebuild an OrderInfo from a Parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
