/*
 * Serializable holder for four int binding fields named qq, wx, xlwb and phone.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class UserBindInfo implements Serializable {

    private static final long serialVersionUID = -628904630157374303L;

    public int qq;
    public int wx;
    public int xlwb;
    public int phone;

}
