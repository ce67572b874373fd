/*
 * Carries one user's profile and token data from an outside login platform, exposed both as public
 * fields and through matching getters and setters. It implements Parcelable so it can be put in a
 * Bundle or Intent and rebuilt on the other side. writeToParcel and the private Parcel constructor
 * must list the twelve fields in the same order and with the same read/write types. Adding a field
 * means changing both, or every later field is read into the wrong slot.
 */
package com.ralneza.waller.social;

import android.os.Parcel;
import android.os.Parcelable;

public final class OtherPlatUserInfo implements Parcelable {

    public String openId;

    public int platform;

    public String nickname;

    public String iconUrl;

    public String accessToken;

    public int gender;

    public int expiresIn;

    public String refreshToken;

    public int userLevel;

    public int followerCount;

    public String city;

    public String country;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Leaves every field at its Java default: null for strings, 0 for ints. Callers then fill it
     * through the setters or fields.
     */
    public OtherPlatUserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: string, int, three strings,
     * two ints, string, two ints, two strings. Any swap shifts every later value into the wrong
     * field. It is private so only CREATOR builds instances from a Parcel.
     */
    private OtherPlatUserInfo(Parcel in) {
        openId = in.readString();
        platform = in.readInt();
        nickname = in.readString();
        iconUrl = in.readString();
        accessToken = in.readString();
        gender = in.readInt();
        expiresIn = in.readInt();
        refreshToken = in.readString();
        userLevel = in.readInt();
        followerCount = in.readInt();
        city = in.readString();
        country = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints and carries no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openId);
        dest.writeInt(platform);
        dest.writeString(nickname);
        dest.writeString(iconUrl);
        dest.writeString(accessToken);
        dest.writeInt(gender);
        dest.writeInt(expiresIn);
        dest.writeString(refreshToken);
        dest.writeInt(userLevel);
        dest.writeInt(followerCount);
        dest.writeString(city);
        dest.writeString(country);
    }

    /**
     * Android looks up this public static field by the name CREATOR to unmarshal the class, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<OtherPlatUserInfo> CREATOR
            = new Creator<OtherPlatUserInfo>() {

        @Override
        public OtherPlatUserInfo createFromParcel(Parcel source) {
            // Delegates to the private constructor, which consumes the twelve values from the
            // parcel's current position.
            return new OtherPlatUserInfo(source);
        }

        @Override
        public OtherPlatUserInfo[] newArray(int size) {
            // Returns an array of the requested length with every slot null, for use when
            // unparcelling arrays of this type.
            return new OtherPlatUserInfo[size];
        }
    };
}
