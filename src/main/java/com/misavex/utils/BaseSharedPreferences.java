/*
 * Wraps one private SharedPreferences file named MISAVEX with typed getters and setters for
 * credentials, session token, user id, location, update data and flags. Each setter opens its own
 * editor and commits synchronously, so the value is on disk before the setter returns. Setting
 * five values costs five separate writes. Callers normally go through getInstance, which keeps one
 * wrapper for the whole process.
 */
package com.misavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取项
 */
public class BaseSharedPreferences {
    /**
     * Lazily created process-wide instance; getInstance does no locking around it.
     */
    private static BaseSharedPreferences self = null;

    private SharedPreferences settings;

    /**
     * The constructor is public, so extra wrappers can exist, but they all use the same MISAVEX
     * file and see each other's committed values.
     */
    public BaseSharedPreferences(Context context) {
        settings = context.getSharedPreferences("MISAVEX", Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call opens the file; contexts passed on later calls are
     * ignored.
     */
    public static BaseSharedPreferences getInstance(Context context) {
        if (self == null) {
            self = new BaseSharedPreferences(context);
        }
        return self;
    }

    /**
     * The context argument is not used. The caller gets a fresh editor and must commit or apply it
     * itself.
     */
    public SharedPreferences.Editor getEdit(Context context) {
        return settings.edit();
    }

    public SharedPreferences getSP() {
        return this.settings;
    }

    /**
     * 清空缓存
     */
    public void removeAll() {
        // Drops every key, including the login flag and credentials, so each getter afterwards
        // returns its default.
        settings.edit().clear().commit();
    }

    public void setPhoneNumber(String phoneNumber) {
        settings.edit().putString("phone", phoneNumber).commit();
    }

    public String getPhoneNumber() {
        return settings.getString("phone", "");
    }

    public void setPassword(String pwd) {
        settings.edit().putString("pass", pwd).commit();
    }

    public String getPassword() {
        return settings.getString("pass", "");
    }

    public void setToken(String token) {
        settings.edit().putString("token", token).commit();
    }

    public String getToken() {
        return settings.getString("token", "");
    }

    public void setUid(String suidStr) {
        settings.edit().putString("uid", suidStr).commit();
    }

    public String getsUid() {
        return settings.getString("uid", "");
    }

    public void setIsFirst(boolean isFirst) {
        settings.edit().putBoolean("isFirst", isFirst).commit();
    }

    public boolean getisFirst() {
        // Returns false when the flag was never written.
        return settings.getBoolean("isFirst", false);
    }

    public void setIsLogin(boolean isLogin) {
        settings.edit().putBoolean("isLogin", isLogin).commit();
    }

    public boolean getIsLogin() {
        return settings.getBoolean("isLogin", false);
    }

    public void setLongitude(String longitude) {
        settings.edit().putString("longitude", longitude).commit();
    }

    public String getLongitude() {
        // Location values default to the string "-1", not to an empty string.
        return settings.getString("longitude", "-1");
    }

    public void setLatitude(String latitude) {
        settings.edit().putString("latitude", latitude).commit();
    }

    public String getlatitude() {
        return settings.getString("latitude", "-1");
    }

    public void setVersionId(int versionId) {
        settings.edit().putInt("versionId", versionId).commit();
    }

    public int getVersionId() {
        // Version numbers read as 0 until update info is stored.
        return settings.getInt("versionId", 0);
    }

    public void setVersionMini(int versionMini) {
        settings.edit().putInt("versionMini", versionMini).commit();
    }

    public int getVersionMini() {
        return settings.getInt("versionMini", 0);
    }

    public void setApkUrl(String apkUrl) {
        settings.edit().putString("apkUrl", apkUrl).commit();
    }

    public String getApkUrl() {
        return settings.getString("apkUrl", "");
    }

    public void setStatus(int status) {
        settings.edit().putInt("status", status).commit();
    }

    public int getStatus() {
        return settings.getInt("status", 0);
    }

    public void setIsDefault(boolean isDefault) {
        settings.edit().putBoolean("isDefault", isDefault).commit();
    }

    public boolean getIsDefault() {
        return settings.getBoolean("isDefault", false);
    }

    public void setYouZanUser(String youzanUser) {
        settings.edit().putString("youzanUser", youzanUser).commit();
    }

    public String getYouZanUser() {
        // Returns "-1" until a value is saved; LoginView saves the first login item here as a JSON
        // string.
        return settings.getString("youzanUser", "-1");
    }

    public String getUpdateMessage() {
        // Falls back to a built-in prompt asking the user to update.
        return settings.getString("updateMessage", "发现新版本,请更新");
    }

    public void setUpdateMessage(String message) {
        settings.edit().putString("updateMessage", message).commit();
    }

}
