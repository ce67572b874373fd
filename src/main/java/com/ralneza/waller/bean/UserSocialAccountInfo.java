/*
 * Plain holder for a user's social-account profile: its ids, nickname, avatar, gender and account
 * type.
 */
package com.ralneza.waller.bean;

/**
 * 用户在社交账号上的信息
 */

public class UserSocialAccountInfo {
    public String openid;
    public String unionid;
    public String nickname;
    public String avatar;
    public UserGender gender;
    public UserAccountType accountType;
}
