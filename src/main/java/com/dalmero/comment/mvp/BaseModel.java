/*
 * Reads and writes session fields through the DataCacheHelper singleton, each under its own fixed
 * key, so every instance sees the same data. A getter with nothing stored returns its given
 * default: "" for strings, -1 for the user id and false for the flags. Anyone can save the token,
 * phone number and phone-verified flag. The other saves are protected, so only subclasses and this
 * package can write them.
 */
package com.dalmero.comment.mvp;

import com.dalmero.game.basic.cache.DataCacheHelper;

/**
 * 用户会话数据，均保存在 DataCacheHelper 中；token 为空表示未登录。
 */
public class BaseModel {

    /**
     * These strings are the storage names; renaming one makes values saved under the old name
     * unreachable.
     */
    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_TOKEN_TIME = "KEY_TOKEN_TIME";
    private static final String KEY_USER_ID = "KEY_USER_ID";
    private static final String KEY_USER_NAME = "KEY_USER_NAME";
    private static final String KEY_USER_EMAIL = "KEY_USER_EMAIL";
    private static final String KEY_USER_PHONE = "KEY_USER_PHONE";
    private static final String KEY_EMAIL_VERIFIED = "KEY_EMAIL_VERIFIED";
    private static final String KEY_PHONE_VERIFIED = "KEY_PHONE_VERIFIED";
    private static final String KEY_AUTH_CODE = "KEY_AUTH_CODE";
    private static final String USER_CAN_UNBIND_PHONE = "USER_CAN_UNBIND_PHONE";

    /**
     * Token and time are two separate writes. Only the token is read back in this class, and its
     * time is stored as the given long.
     */
    public void saveToken(String token, long time) {
        DataCacheHelper.getInstance().saveData(KEY_TOKEN, token);
        DataCacheHelper.getInstance().saveData(KEY_TOKEN_TIME, time);
    }

    public String getToken() {
        return DataCacheHelper.getInstance().getData(KEY_TOKEN, "", String.class);
    }

    protected void saveUserId(long userId) {
        DataCacheHelper.getInstance().saveData(KEY_USER_ID, userId);
    }

    public long getUserId() {
        // -1L means no user id has been saved.
        return DataCacheHelper.getInstance().getData(KEY_USER_ID, -1L, Long.class);
    }

    protected void saveUserName(String userName) {
        DataCacheHelper.getInstance().saveData(KEY_USER_NAME, userName);
    }

    public String getUserName() {
        return DataCacheHelper.getInstance().getData(KEY_USER_NAME, "", String.class);
    }

    protected void saveUserEmail(String email) {
        DataCacheHelper.getInstance().saveData(KEY_USER_EMAIL, email);
    }

    public String getUserEmail() {
        return DataCacheHelper.getInstance().getData(KEY_USER_EMAIL, "", String.class);
    }

    public void saveUserPhoneNumber(String phoneNumber) {
        DataCacheHelper.getInstance().saveData(KEY_USER_PHONE, phoneNumber);
    }

    public String getUserPhoneNumber() {
        return DataCacheHelper.getInstance().getData(KEY_USER_PHONE, "", String.class);
    }

    protected void saveEmailVerified(boolean verified) {
        DataCacheHelper.getInstance().saveData(KEY_EMAIL_VERIFIED, verified);
    }

    public boolean getEmailVerified() {
        return DataCacheHelper.getInstance().getData(KEY_EMAIL_VERIFIED, false, Boolean.class);
    }

    public void savePhoneVerified(boolean verified) {
        DataCacheHelper.getInstance().saveData(KEY_PHONE_VERIFIED, verified);
    }

    public boolean getPhoneVerified() {
        return DataCacheHelper.getInstance().getData(KEY_PHONE_VERIFIED, false, Boolean.class);
    }

    protected void saveAuthCode(String authCode) {
        DataCacheHelper.getInstance().saveData(KEY_AUTH_CODE, authCode);
    }

    /**
     * No method in this class writes this key; with nothing stored it reads false.
     */
    public boolean checkUserCanUnbindPhone() {
        return DataCacheHelper.getInstance().getData(USER_CAN_UNBIND_PHONE, false, Boolean.class);
    }
}
