/*
 * Serializable buying-user record: uid, nick, avatar, sign and a string follower flag.
 */
package com.ralneza.waller.bean;

import java.io.Serializable;

public class BuyUsersInfo implements Serializable {

    public String uid;
    public String nick;
    public String avatar;
    public String sign;
    public String isfollower;

}
