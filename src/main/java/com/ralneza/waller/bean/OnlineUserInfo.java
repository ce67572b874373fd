package com.ralneza.waller.bean;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps stored copies readable as long as fields are only added.
 */
public class OnlineUserInfo implements Serializable {
	private static final long serialVersionUID = -628904630157374303L;
    public String uid;                   //用户ID
    public String nick;                  //用户昵称
    public String avatar;                //用户头像URL
    public String sign;                  //用户个性签名
    /**
     * sex is an int code, while isfriend and isfollower below are the strings "0" or "1", so
     * compare those with equals, not ==.
     */
    public int sex;                      //性别，0为女，1为男,2为不明
    public String phone;                 //手机号
    public String qq;                    //QQ
    public String wx;                    //微信
    public String birth;                 //生日，YYYYMMDD
    public String constellation;         //星座
    public String occupation;            //职业
    public String country;               //国家
    public String province;              //省份
    public String city;                  //城市
    public String region;                //县或区
    public String hobby;                 //爱好，由爱好ID【1 美食 2 高跟鞋 3 自拍 4 萌宠 5 娃娃 6 广告 7 趣图 8 动漫 9 其它 10运动 11自然风景】使用逗号分隔
    public String school;                //学校
    public String isfriend;              //与该用户的关系，0为非好友，1为好友
    public String isfollower;            //关注状态，0表示未关注，1表示已关注
    public String magic_spacename;       //魔法空间名称
    public String magic_spaceimage;      //魔法空间背景图
    public String magic_spaceeffect;     //魔法空间特效ID	
    /**
     * These counts stay 0 when the source data omits them.
     */
    public int followercount;          //关注我的人数
    public int fanscount;              //我关注的人数
    public int sharecount;             //上传喜欢数量
    public int downloadcount;          //下载总数
    public int friendcount;            //好友数量
    public int praisecount;            //点赞数量
}
