/*
 * Wraps one private SharedPreferences file behind a lazily made singleton, with typed reads that
 * fall back to a caller's default. Each write opens its own editor and commits at once, so the
 * value is stored when the call returns, and the calling thread waits for the write.
 */
package com.selvono.hrsanjiu.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.js.Constant;

/**
 * The app's settings, in one preferences file.
 */
public class PreferenceUtils {
    private static PreferenceUtils instance;
    private SharedPreferences mPreferences;

    private PreferenceUtils() {
        // The file name comes from Constant, so every caller of this class reads and writes that
        // one file.
        mPreferences = AppContext.getInstance().getSharedPreferences(Constant.SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads asking at the same first moment cannot each build an instance.
     */
    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolen(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    /**
     * True for any stored key, even one whose value equals a default, which comparing a get result
     * against that default cannot tell apart.
     */
    public boolean isContains(String key) {
        return mPreferences.contains(key);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    public void clear() {
        // Removes every key in this file, including keys not written through this class.
        mPreferences.edit().clear().commit();
    }
}
