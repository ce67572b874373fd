/*
 * Lists the login account kinds, each tied to a fixed integer code that getValue returns, from 0
 * for TYPE_QQ up to 6 for TYPE_USER_NAME.
 */
package com.ralneza.waller.bean;

public enum UserAccountType {
    TYPE_QQ(0),
    TYPE_WEIXIN(1),
    TYPE_SINA_WEIBO(2),
    TYPE_PHONE(3),
    TYPE_ANONYMOUS(4),
    TYPE_EMAIL(5),
    TYPE_USER_NAME(6); // 用户名注册


    private int value = 0;

    private UserAccountType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
