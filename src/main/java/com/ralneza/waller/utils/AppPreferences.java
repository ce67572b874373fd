/*
 * Stores app settings and user profile data in the app's default SharedPreferences. Each public
 * getter or setter passes one fixed key to a private typed helper, which looks up the default
 * preferences for the given Context and commits every write synchronously. With a null Context,
 * the typed helpers return the caller's default and skip writes. Getters whose default comes from
 * a string resource are the exception, because they need the Context first. The user token is kept
 * under a key chosen by the APK channel. saveUserInfo writes five location keys in one commit. The
 * selected album round-trips through Java serialization and Base64 using serialize and
 * deserialize.
 */
package com.ralneza.waller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.k.VideoSearchDefaults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class AppPreferences {
  /**
   * These key strings are the names the values are stored under on the device. Changing one, even
   * just its spelling, leaves earlier stored values unreachable, and the matching getter then
   * falls back to its default.
   */
  private static final String diyResumeKey = "key_sp_diy_resume";
  private static final String neddSortKey = "key_sp_nedd_sort";
  private static final String shopresShouldInitKey = "key_sp_shopres_should_init";
  private static final String lockerStyleKey = "key_sp_locker_style";
  private static final String previewLockerStyleKey = "key_sp_preview_locker_style";
  private static final String rememberAccountKey = "key_sp_remember_account";
  private static final String rememberPasswordKey = "key_sp_remember_password";
  private static final String loginStateKey = "key_sp_login_state";
  private static final String loginSuccessKey = "key_sp_login_success";
  private static final String avatarUrlKey = "key_sp_avatar_url";
  private static final String userIdKey = "key_sp_user_id";
  private static final String userRegionKey = "key_sp_user_region";
  private static final String userCountryKey = "key_sp_user_country";
  private static final String userProvinceKey = "key_sp_user_province";
  private static final String userCityKey = "key_sp_user_city";
  private static final String userCountyKey = "key_sp_user_county";
  private static final String userSchoolKey = "key_sp_user_school";
  private static final String userOccupationKey = "key_sp_user_occupation";
  private static final String userInterestKey = "key_sp_user_interest";
  private static final String userConstellationKey = "key_sp_user_constellation";
  private static final String userSignatureKey = "key_sp_user_signature";
  private static final String userZonenameKey = "key_sp_user_zonename";
  private static final String userWechatKey = "key_sp_user_wechat";
  private static final String userQqKey = "key_sp_user_qq";
  private static final String activityAvatarKey = "key_sp_activity_avatar";
  private static final String fragmentAvatarKey = "key_sp_fragment_avatar";
  private static final String fragmentNickKey = "key_sp_fragment_nick";
  private static final String homeMeKey = "key_sp_home_me";
  private static final String pushStateKey = "key_sp_push_state";
  private static final String newWorksKey = "key_sp_new_works";
  private static final String newWplibKey = "key_sp_new_wplib";
  private static final String newFavoriteKey = "key_sp_new_favorite";
  private static final String fansNumsKey = "key_sp_fans_nums";
  private static final String notificationMaxidKey = "key_sp_notification_maxid";
  /**
   * These three keys have no key_sp_ prefix, unlike the rest. They must stay exactly as written to
   * keep matching data already stored under them.
   */
  private static final String cameraFacingKey = "key_camera_facing";
  private static final String diyModeKey = "key_diy_mode";
  private static final String urlHostKey = "key_url_host";
  private static final String magicAppcodeKey = "key_sp_magic_appcode";
  private static final String payShopidKey = "key_sp_pay_shopid";
  private static final String payPriceKey = "key_sp_pay_price";
  private static final String updateShopresKey = "key_sp_update_shopres";
  private static final String payApkurlKey = "key_sp_pay_apkurl";
  private static final String cameraReminderKey = "key_sp_camera_reminder";
  private static final String categoryLabelKey = "key_sp_category_label";
  private static final String ageLabelKey = "key_sp_age_label";
  /**
   * The stored string is spelled differently from the constant name. Keep it as written so sizes
   * saved earlier can still be read.
   */
  private static final String videoMaxSizeKey = "key_sp_video_max_szie";
  private static final String videoMaxDurationKey = "key_sp_video_max_duration";
  private static final String zonebgImageKey = "key_sp_zonebg_image";
  private static final String wifiAutoKey = "key_sp_wifi_auto";
  private static final String textureAudioKey = "key_sp_texture_audio";
  private static final String officialTitleKey = "key_sp_official_title";
  private static final String officialNameKey = "key_sp_official_name";
  private static final String officialDescKey = "key_sp_official_desc";
  private static final String gdtAdKey = "key_sp_gdt_ad";
  private static final String xdAdKey = "key_sp_xd_ad";
  private static final String magicSelectedAlbumKey = "key_sp_magic_selected_album";
  /**
   * getUserToken and setUserToken use only one of these three token keys on a given install,
   * picking it from the APK channel.
   */
  private static final String userTokenKey = "key_sp_user_token";
  private static final String userTokenChinaKey = "key_sp_user_token_china";
  private static final String userTokenTestKey = "key_sp_user_token_test";
  private static final String hasExhiKey = "key_sp_has_exhi";
  private static final String hasFingerKey = "key_sp_has_finger";
  private static final String hasMagicKey = "key_sp_has_magic";
  private static final String hasCwKey = "key_sp_has_cw";
  private static final String newSplashUrlKey = "key_sp_new_splash_url";
  private static final String frameRateKey = "key_sp_frame_rate";
  private static final String userNickKey = "key_sp_user_nick";
  private static final String userPhoneKey = "key_sp_user_phone";
  private static final String userSexKey = "key_sp_user_sex";
  private static final String userBirthdayKey = "key_sp_user_birthday";

  // region basic type access
  private static void putStringPref(Context context, final String key, String value) {
    // A null context makes the write do nothing. commit() writes to disk synchronously on the
    // calling thread, and its success result is discarded. Android treats a null value as removing
    // the key, so the matching getter then returns its default.
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(key, value);
      editor.commit();
    }
  }

  private static void putIntPref(Context context, final String key, final int value) {
    // Same pattern as the string writer. Each call opens its own editor and commits it, so setting
    // several keys through these helpers costs one disk commit per key, unlike saveUserInfo.
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(key, value);
      editor.commit();
    }
  }

  private static void putFloatPref(Context context, final String key, final float value) {
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putFloat(key, value);
      editor.commit();
    }
  }

  private static void putLongPref(Context context, final String key, final long value) {
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putLong(key, value);
      editor.commit();
    }
  }

  private static void putBooleanPref(Context context, final String key, final boolean value) {
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(key, value);
      editor.commit();
    }
  }

  private static String getStringPref(Context context, final String key, final String defaultValue) {
    String result = defaultValue;
    // result starts as the default, so a null context returns it unchanged. Otherwise the stored
    // value is returned, or the default when the key is absent. SharedPreferences throws
    // ClassCastException if the key holds a value of another type, so a key must always be read
    // with the type it was written with.
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      result = preferences.getString(key, defaultValue);
    }
    return result;
  }

  private static int getIntPref(Context context, final String key, final int defaultValue) {
    int result = defaultValue;
    // A stored int is returned as is. The default only applies when the key is absent, so a stored
    // 0 is different from "never set".
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      result = preferences.getInt(key, defaultValue);
    }
    return result;
  }

  private static float getFloatPref(Context context, final String key, final float defaultValue) {
    float result = defaultValue;
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      result = preferences.getFloat(key, defaultValue);
    }
    return result;
  }

  private static long getLongPref(Context context, final String key, final long defaultValue) {
    long result = defaultValue;
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      result = preferences.getLong(key, defaultValue);
    }
    return result;
  }

  private static Boolean getBooleanPref(Context context, final String key,
                                        final boolean defaultValue) {
    // The Boolean is boxed from a primitive and is never null, so the public boolean getters can
    // unbox it without a NullPointerException.
    Boolean result = defaultValue;
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      result = preferences.getBoolean(key, defaultValue);
    }
    return result;
  }
  // endregion

  public static boolean getDiyResume(Context context) {
    // Reads false until setDiyResume stores a value.
    return getBooleanPref(context, diyResumeKey, false);
  }

  public static void setDiyResume(Context context, boolean diyResume) {
    putBooleanPref(context, diyResumeKey, diyResume);
  }

  public static int getNeddSort(Context context) {
    // Returns -4 until setNeddSort stores a value, and also when the context is null.
    return getIntPref(context, neddSortKey, -4);
  }

  public static void setNeddSort(Context context, int neddSort){
    putIntPref(context, neddSortKey, neddSort);
  }

  public static boolean getShopresShouldInit(Context context) {
    return getBooleanPref(context, shopresShouldInitKey, false);
  }

  public static void setShopresShouldInit(Context context, boolean init){
    putBooleanPref(context, shopresShouldInitKey, init);
  }

  // the token is kept under a separate key for each distribution channel
  public static String getUserToken(Context context) {
    String token;
    // A null context gives an empty token, the same result as a missing stored token, so callers
    // cannot tell the two apart.
    if (context == null) {
      token = "";
    } else {
      ApkChannel channel = WallpaperActions.getApkChannel(context);
      switch (channel) {
        case GOOGLE_PLAY:
          token = getStringPref(context, userTokenKey, "");
          break;
        case TEST:
          token = getStringPref(context, userTokenTestKey, "");
          break;
        // Any channel other than GOOGLE_PLAY and TEST falls to the china key. For example, a TEST
        // build never sees a token that a GOOGLE_PLAY build saved in the same preferences.
        default:
          token = getStringPref(context, userTokenChinaKey, "");
          break;
      }
    }
    return token;
  }

  public static void setUserToken(Context context, String token) {
    if (context != null) {
      // The channel must be resolved the same way as in getUserToken. Otherwise a token would be
      // written under one key and read from another. With a null context the token is discarded.
      ApkChannel channel = WallpaperActions.getApkChannel(context);
      switch (channel) {
        case GOOGLE_PLAY:
          putStringPref(context, userTokenKey, token);
          break;
        case TEST:
          putStringPref(context, userTokenTestKey, token);
          break;
        default:
          putStringPref(context, userTokenChinaKey, token);
          break;
      }
    }
  }

  public static int getFrameRate(Context context) {
    // Returns 1 until a frame rate is stored.
    return getIntPref(context, frameRateKey, 1);
  }

  public static void setFrameRate(Context context, int frameRate) {
    putIntPref(context, frameRateKey, frameRate);
  }

  public static String getLockerStyle(Context context) {
    return getStringPref(context, lockerStyleKey, "");
  }

  public static void setLockerStyle(Context context, String lockerStyle) {
    putStringPref(context, lockerStyleKey, lockerStyle);
  }

  public static String getPreviewLockerStyle(Context context) {
    return getStringPref(context, previewLockerStyleKey, "");
  }

  public static void setPreviewLockerStyle(Context context, String previewLockerStyle) {
    putStringPref(context, previewLockerStyleKey, previewLockerStyle);
  }

  public static boolean getLoginState(Context context) {
    // The login state and login success flags are independent keys, both false by default. Nothing
    // here keeps them consistent with each other.
    return getBooleanPref(context, loginStateKey, false);
  }

  public static void setLoginState(Context context, boolean loginState) {
    putBooleanPref(context, loginStateKey, loginState);
  }

  public static boolean getLoginSuccess(Context context) {
    return getBooleanPref(context, loginSuccessKey, false);
  }

  public static void setLoginSuccess(Context context, boolean loginSuccess) {
    putBooleanPref(context, loginSuccessKey, loginSuccess);
  }

  public static boolean getActivityAvatar(Context context) {
    return getBooleanPref(context, activityAvatarKey, false);
  }

  public static void setActivityAvatar(Context context, boolean activityAvatar) {
    putBooleanPref(context, activityAvatarKey, activityAvatar);
  }

  public static boolean getFragmentAvatar(Context context) {
    return getBooleanPref(context, fragmentAvatarKey, false);
  }

  public static void setFragmentAvatar(Context context, boolean fragmentAvatar) {
    putBooleanPref(context, fragmentAvatarKey, fragmentAvatar);
  }

  public static boolean getFragmentNick(Context context) {
    return getBooleanPref(context, fragmentNickKey, false);
  }

  public static void setFragmentNick(Context context, boolean fragmentNick) {
    putBooleanPref(context, fragmentNickKey, fragmentNick);
  }

  public static String getRememberAccount(Context context) {
    // The remembered account and password default to empty strings, so an empty result means
    // nothing was stored.
    return getStringPref(context, rememberAccountKey, "");
  }

  public static void setRememberAccount(Context context, String rememberAccount) {
    putStringPref(context, rememberAccountKey, rememberAccount);
  }

  public static String getRememberPassword(Context context) {
    return getStringPref(context, rememberPasswordKey, "");
  }

  public static void setRememberPassword(Context context, String rememberPassword) {
    putStringPref(context, rememberPasswordKey, rememberPassword);
  }

  public static String getAvatarUrl(Context context) {
    return getStringPref(context, avatarUrlKey, "");
  }

  public static void setAvatarUrl(Context context, String avatarUrl) {
    putStringPref(context, avatarUrlKey, avatarUrl);
  }

  public static String getUserId(Context context) {
    return getStringPref(context, userIdKey, "");
  }

  public static void setUserId(Context context, String userId) {
    putStringPref(context, userIdKey, userId);
  }

  public static String getUserNick(Context context) {
    // The default comes from a string resource, and that lookup uses the context before
    // getStringPref checks for null. This getter therefore needs a non-null context.
    return getStringPref(context, userNickKey,
        context.getString(R.string.user_system_default_username));
  }

  public static void setUserNick(Context context, String userNick) {
    putStringPref(context, userNickKey, userNick);
  }

  public static String getUserPhone(Context context) {
    return getStringPref(context, userPhoneKey, "");
  }

  public static void setUserPhone(Context context, String userPhone) {
    putStringPref(context, userPhoneKey, userPhone);
  }

  public static int getUserSex(Context context) {
    // Returns -1 until setUserSex stores a value.
    return getIntPref(context, userSexKey, -1);
  }

  public static void setUserSex(Context context, int userSex) {
    putIntPref(context, userSexKey, userSex);
  }

  public static String getUserBirthday(Context context) {
    return getStringPref(context, userBirthdayKey, "");
  }

  public static void setUserBirthday(Context context, String userBirthday) {
    putStringPref(context, userBirthdayKey, userBirthday);
  }

  public static String getUserRegion(Context context) {
    // This key is written only by saveUserInfo and has no setter of its own. It holds province,
    // city and region joined with no separator.
    return getStringPref(context, userRegionKey, "");
  }

  public static String getUserCountry(Context context) {
    // The country, province, city and county keys are also written only by saveUserInfo and read
    // back with "" as the default.
    return getStringPref(context, userCountryKey, "");
  }

  public static String getUserProvince(Context context) {
    return getStringPref(context, userProvinceKey, "");
  }

  public static String getUserCity(Context context) {
    return getStringPref(context, userCityKey, "");
  }

  public static String getUserCounty(Context context) {
    return getStringPref(context, userCountyKey, "");
  }

  public static void saveUserInfo(Context context, OnlineUserInfo info) {
    // The context is checked but info is not, so info must be non-null whenever the context is.
    if (context != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      // Nulls become empty strings only for the combined region value. For example, province "P",
      // city null and region "R" give "PR".
      String mProvince = info.province != null ? info.province : "";
      String mCity = info.city != null ? info.city : "";
      String mRegion = info.region != null ? info.region : "";
      editor.putString(userRegionKey, mProvince + mCity + mRegion);
      // The individual fields are stored raw. A null field removes its key, so its getter returns
      // "" rather than the value from an earlier save.
      editor.putString(userCountryKey, info.country);
      editor.putString(userProvinceKey, info.province);
      editor.putString(userCityKey, info.city);
      editor.putString(userCountyKey, info.region);
      // A single commit covers all five keys, so they are persisted together and not one at a
      // time.
      editor.commit();
    }
  }

  public static String getUserSchool(Context context) {
    return getStringPref(context, userSchoolKey, "");
  }

  public static void setUserSchool(Context context, String userSchool) {
    putStringPref(context, userSchoolKey, userSchool);
  }

  public static String getUserOccupation(Context context) {
    return getStringPref(context, userOccupationKey, "");
  }

  public static void setUserOccupation(Context context, String userOccupation) {
    putStringPref(context, userOccupationKey, userOccupation);
  }

  public static String getUserInterest(Context context) {
    return getStringPref(context, userInterestKey, "");
  }

  public static void setUserInterest(Context context, String userInterest) {
    putStringPref(context, userInterestKey, userInterest);
  }

  public static String getUserConstellation(Context context) {
    return getStringPref(context, userConstellationKey, "");
  }

  public static void setUserConstellation(Context context, String userConstellation) {
    putStringPref(context, userConstellationKey, userConstellation);
  }

  public static String getUserSignature(Context context) {
    return getStringPref(context, userSignatureKey, "");
  }

  public static void setUserSignature(Context context, String userSignature) {
    putStringPref(context, userSignatureKey, userSignature);
  }

  public static String getUserZonename(Context context) {
    return getStringPref(context, userZonenameKey, "");
  }

  public static void setUserZonename(Context context, String userZonename) {
    putStringPref(context, userZonenameKey, userZonename);
  }

  public static String getUserWechat(Context context) {
    return getStringPref(context, userWechatKey, "");
  }

  public static void setUserWechat(Context context, String userWechat) {
    putStringPref(context, userWechatKey, userWechat);
  }

  public static String getUserQq(Context context) {
    return getStringPref(context, userQqKey, "");
  }

  public static void setUserQq(Context context, String userQq) {
    putStringPref(context, userQqKey, userQq);
  }

  public static boolean getHomeMe(Context context) {
    return getBooleanPref(context, homeMeKey, false);
  }

  public static void setHomeMe(Context context, boolean homeMe) {
    putBooleanPref(context, homeMeKey, homeMe);
  }

  public static boolean getPushState(Context context) {
    // Push state defaults to true, so a fresh install reads as enabled until setPushState(false)
    // is called.
    return getBooleanPref(context, pushStateKey, true);
  }

  public static void setPushState(Context context, boolean pushState) {
    putBooleanPref(context, pushStateKey, pushState);
  }

  public static boolean getNewWorks(Context context) {
    // The works, wallpaper-library and favorite flags all default to true until their setters
    // clear them.
    return getBooleanPref(context, newWorksKey, true);
  }

  public static void setNewWorks(Context context, boolean newWorks) {
    putBooleanPref(context, newWorksKey, newWorks);
  }

  public static boolean getNewWplib(Context context) {
    return getBooleanPref(context, newWplibKey, true);
  }

  public static void setNewWplib(Context context, boolean newWplib) {
    putBooleanPref(context, newWplibKey, newWplib);
  }

  public static boolean getNewFavorite(Context context) {
    return getBooleanPref(context, newFavoriteKey, true);
  }

  public static void setNewFavorite(Context context, boolean newFavorite) {
    putBooleanPref(context, newFavoriteKey, newFavorite);
  }

  public static int getFansNums(Context context) {
    // Fans count and notification max id both read 0 until a value is stored.
    return getIntPref(context, fansNumsKey, 0);
  }

  public static void setFansNums(Context context, int fansNums) {
    putIntPref(context, fansNumsKey, fansNums);
  }

  public static int getNotificationMaxid(Context context) {
    return getIntPref(context, notificationMaxidKey, 0);
  }

  public static void setNotificationMaxid(Context context, int maxid) {
    putIntPref(context, notificationMaxidKey, maxid);
  }

  public static int getCameraFacing(Context context) {
    // Camera facing and DIY mode read 0 until set.
    return getIntPref(context, cameraFacingKey, 0);
  }

  public static void setCameraFacing(Context context, int facing) {
    putIntPref(context, cameraFacingKey, facing);
  }

  public static int getDiyMode(Context context) {
    return getIntPref(context, diyModeKey, 0);
  }

  public static void setDiyMode(Context context, int mode) {
    putIntPref(context, diyModeKey, mode);
  }

  public static String getUrlHost(Context context) {
    // Returns the built-in host until setUrlHost stores one. An empty string saved by the setter
    // is returned as is, but a null saved by the setter removes the key and brings the built-in
    // host back.
    return getStringPref(context, urlHostKey, "http://wallpaper-host.example/");
  }

  public static void setUrlHost(Context context, String host) {
    putStringPref(context, urlHostKey, host);
  }

  public static int getPayShopid(Context context) {
    return getIntPref(context, payShopidKey, 0);
  }

  public static void setPayShopid(Context context, int shopid){
    putIntPref(context, payShopidKey, shopid);
  }

  public static float getPayPrice(Context context) {
    // The price is stored as a float, so a value like 0.1 comes back as the nearest float, not an
    // exact decimal.
    return getFloatPref(context, payPriceKey, 0.0f);
  }

  public static void setPayPrice(Context context, float price){
    putFloatPref(context, payPriceKey, price);
  }

  public static boolean getUpdateShopres(Context context) {
    // Reads false until setUpdateShopres stores true.
    return getBooleanPref(context, updateShopresKey, false);
  }

  public static void setUpdateShopres(Context context, boolean flag){
    putBooleanPref(context, updateShopresKey, flag);
  }

  public static String getPayApkurl(Context context) {
    return getStringPref(context, payApkurlKey, "");
  }

  public static void setPayApkurl(Context context, String apkurl){
    putStringPref(context, payApkurlKey, apkurl);
  }

  public static boolean getCameraReminder(Context context) {
    // The camera reminder defaults to true.
    return getBooleanPref(context, cameraReminderKey, true);
  }

  public static void setCameraReminder(Context context, boolean reminder){
    putBooleanPref(context, cameraReminderKey, reminder);
  }

  public static String getCategoryLabel(Context context) {
    return getStringPref(context, categoryLabelKey, "");
  }

  public static void setCategoryLabel(Context context, String label){
    putStringPref(context, categoryLabelKey, label);
  }

  public static String getAgeLabel(Context context) {
    return getStringPref(context, ageLabelKey, "");
  }

  public static void setAgeLabel(Context context, String label){
    putStringPref(context, ageLabelKey, label);
  }

  public static long getVideoMaxSize(Context context) {
    // The default comes from VideoSearchDefaults. Changing that constant only affects installs
    // that never called setVideoMaxSize.
    return getLongPref(context, videoMaxSizeKey, VideoSearchDefaults.maxSize);
  }

  public static void setVideoMaxSize(Context context, long size){
    putLongPref(context, videoMaxSizeKey, size);
  }

  public static int getVideoMaxDuration(Context context) {
    // The duration is stored as an int, with its default also taken from VideoSearchDefaults.
    return getIntPref(context, videoMaxDurationKey, VideoSearchDefaults.maxLength);
  }

  public static void setVideoMaxDuration(Context context, int duration){
    putIntPref(context, videoMaxDurationKey, duration);
  }

  public static String getZonebgImage(Context context) {
    return getStringPref(context, zonebgImageKey, "");
  }

  public static void setZonebgImage(Context context, String image){
    putStringPref(context, zonebgImageKey, image);
  }

  public static boolean getWifiAuto(Context context) {
    // Reads false until setWifiAuto stores a value.
    return getBooleanPref(context, wifiAutoKey, false);
  }

  public static void setWifiAuto(Context context, boolean wifiAuto){
    putBooleanPref(context, wifiAutoKey, wifiAuto);
  }

  public static boolean getTextureAudio(Context context) {
    // Texture audio defaults to true.
    return getBooleanPref(context, textureAudioKey, true);
  }

  public static void setTextureAudio(Context context, boolean wifiAuto){
    // Writes the texture audio key, whatever the parameter is called.
    putBooleanPref(context, textureAudioKey, wifiAuto);
  }

  public static void setOfficialTitle(Context context, String title){
    putStringPref(context, officialTitleKey, title);
  }

  public static String getOfficialTitle(Context context) {
    // The default is a string resource, fetched through the context before the null check. The
    // official title, name and desc getters all need a non-null context.
    return getStringPref(context, officialTitleKey, context.getResources().getString(R.string.dialog_official_title));
  }

  public static void setOfficialName(Context context, String name){
    putStringPref(context, officialNameKey, name);
  }

  public static String getOfficialName(Context context) {
    return getStringPref(context, officialNameKey, context.getResources().getString(R.string.dialog_official_name));
  }

  public static void setOfficialDesc(Context context, String desc){
    putStringPref(context, officialDescKey, desc);
  }

  public static String getOfficialDesc(Context context) {
    return getStringPref(context, officialDescKey, context.getResources().getString(R.string.dialog_official_desc));
  }

  public static int getGdtAd(Context context) {
    // Both ad values read 0 until set.
    return getIntPref(context, gdtAdKey, 0);
  }

  public static void setGdtAd(Context context, int ad){
    putIntPref(context, gdtAdKey, ad);
  }

  public static int getXdAd(Context context) {
    return getIntPref(context, xdAdKey, 0);
  }

  public static void setXdAd(Context context, int ad){
    putIntPref(context, xdAdKey, ad);
  }

  public static int getMagicAppcode(Context context) {
    return getIntPref(context, magicAppcodeKey, 0);
  }

  public static void setMagicAppcode(Context context, int appcode){
    putIntPref(context, magicAppcodeKey, appcode);
  }

  public static String getHasExhi(Context context) {
    // These flags are stored as strings, not booleans. "" means nothing was stored, and callers
    // compare the string content themselves.
    return getStringPref(context, hasExhiKey, "");
  }

  public static void setHasExhi(Context context, String hasExhi){
    putStringPref(context, hasExhiKey, hasExhi);
  }

  public static String getHasFinger(Context context) {
    return getStringPref(context, hasFingerKey, "");
  }

  public static void setHasFinger(Context context, String hasFinger){
    putStringPref(context, hasFingerKey, hasFinger);
  }

  public static String getHasMagic(Context context) {
    return getStringPref(context, hasMagicKey, "");
  }

  public static void setHasMagic(Context context, String hasMagic){
    putStringPref(context, hasMagicKey, hasMagic);
  }

  public static String getNewSplashUrl(Context context) {
    return getStringPref(context, newSplashUrlKey, "");
  }

  public static void setNewSplashUrl(Context context, String newSplashUrl){
    putStringPref(context, newSplashUrlKey, newSplashUrl);
  }

  public static String getHasCw(Context context) {
    return getStringPref(context, hasCwKey, "");
  }

  public static void setHasCw(Context context, String hasCw){
    putStringPref(context, hasCwKey, hasCw);
  }

  public static void setSelectedAlbum(Context context, PhotoAlbum album){
    // A null album serializes to "", which getSelectedAlbum reads back as null. A serialization
    // failure also stores "", which erases the earlier selection.
    putStringPref(context, magicSelectedAlbumKey, serialize(album));
  }

  public static PhotoAlbum getSelectedAlbum(Context context) {
    PhotoAlbum album = null;
    if (context != null) {
      // The cast assumes the key only holds what setSelectedAlbum wrote. A stored object of
      // another class throws ClassCastException here, outside deserialize's catch, while
      // unreadable data gives null.
      album = (PhotoAlbum)deserialize(getStringPref(context, magicSelectedAlbumKey, ""));
    }
    return album;
  }

  /**
   * The output uses Base64.DEFAULT, which wraps lines, and deserialize decodes with the same flag.
   * The object and everything it references must implement Serializable.
   */
  public static String serialize(Object object) {
    // serStr is replaced only after writeObject and encoding succeed, so null input or any
    // exception returns "".
    String serStr = "";
    if (object != null) {
      ByteArrayOutputStream baos = null;
      ObjectOutputStream oos = null;
      try {
        baos = new ByteArrayOutputStream();
        oos = new ObjectOutputStream(baos);
        oos.writeObject(object);// 将对象序列化为字节数组
        // 将字节数组用Base64编码为字符串
        serStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.flush();// 刷新缓存区
      } catch (Exception e) {
        // Exceptions are printed and swallowed, and callers only see the empty result.
        e.printStackTrace();
      } finally {
        // Closing is best effort. A close failure is printed and does not change the returned
        // string.
        try {
          if (oos != null) {
            oos.close();
          }
          if (baos != null) {
            baos.close();
          }
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    return serStr;
  }

  public static Object deserialize(String string) {
    Object object = null;
    // Null and empty input both return null without decoding, which matches serialize returning ""
    // for a null object.
    if (!TextUtils.isEmpty(string)) {
      ObjectInputStream ois = null;
      ByteArrayInputStream bais = null;
      try {
        // 将Base64字符串解码为字节数组
        byte[] base64Bytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
        bais = new ByteArrayInputStream(base64Bytes);
        ois = new ObjectInputStream(bais);
        // The stored class must be loadable and compatible. Any failure in decoding or reading is
        // caught below, and null is returned.
        object = ois.readObject();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (ois != null) {
            ois.close();
          }
          if (bais != null) {
            bais.close();
          }
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    return object;
  }
}
