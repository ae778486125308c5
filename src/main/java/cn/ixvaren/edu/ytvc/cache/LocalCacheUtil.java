/*
 * Stores app-wide settings (the server base URL, the current user, and the screen width and
 * height) in one private SharedPreferences file named by GENERAL_PREFERENCE. The file is opened
 * through App's application context. Every getter reads through getGeneralPreferences with a
 * default of "" for strings or 0 for ints. Every setter opens an editor, writes one key and
 * commits. The current user lives under CURRENT_USER as a JSON string: saveCurrentUser serializes
 * it with Gson, and getCurrentUser parses it back through GsonParseUtil.
 */
package cn.ixvaren.edu.ytvc.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.ixvaren.android.utils.gson.GsonParseException;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.model.User;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 主要将所有SharedPreferences写在这里

 * @Title: LocalCacheUtil.java
 * @Package cn.ixvaren.edu.ytvc.cache
 */
public class LocalCacheUtil {
    public static final String TAG = "LocalCacheUtil";

    /*-----------------------------------SharedPreferences表及Key-----------------------------------*/
    /* 主要用于存放软件自身的基本信息--- */
    public static final String GENERAL_PREFERENCE = "general_preference";
    public static final String MAIN_URL = "main_url";
    public static final String CURRENT_USER = "current_user";
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";

    /*-----------------------------------通用Preference得到方法-----------------------------------*/
    @SuppressWarnings("unused")
    private static SharedPreferences getPrivatePreferences(String name) {
        return App.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getGeneralPreferences() {
        return App.getAppContext().getSharedPreferences(GENERAL_PREFERENCE,
                Context.MODE_PRIVATE);
    }

    /*-----------------------------------通用Preference操作--公共业务操作+ 服务器端IP + 当前用户 ---------------------------*/
    public static String getMainUrl() {//get serves host
        return getGeneralPreferences().getString(MAIN_URL, "");
    }

    public static void saveMainUrl(String mainUrl) {
        Editor editor = getGeneralPreferences().edit();
        editor.putString(MAIN_URL, mainUrl);
        // commit blocks until the change is written, so a value read right after this call is the
        // new one.
        editor.commit();
    }

    /**
     * Returns null when nothing is stored, which is the "" default or the "" written for a null
     * argument. It also returns null when the stored JSON fails to parse; in that case the error
     * is logged and not rethrown.
     */
    public static User getCurrentUser() {
        String userJson = getCurrentUserJson();
        User currentUser = null;
        if (StringUtil.isEmpty(userJson)) {
            currentUser = null;
        } else {
            try {
                currentUser = GsonParseUtil.parse(userJson, User.class);
            } catch (GsonParseException e) {
                App.Logger.e(TAG, e.getMessage(), e);
            }
        }
        return currentUser;
    }

    /**
     * A new Gson is built on each call, and the JSON goes through saveCurrentUserJson so both save
     * paths write the same key.
     */
    public static void saveCurrentUser(User currentUser) {
        Gson gson = new GsonBuilder().create();
        String userJson = gson.toJson(currentUser);
        saveCurrentUserJson(userJson);
    }

    public static String getCurrentUserJson() {
        return getGeneralPreferences().getString(CURRENT_USER, "");
    }

    public static void saveCurrentUserJson(String userJson) {
        Editor editor = getGeneralPreferences().edit();
        // A null argument is stored as "", which getCurrentUser reads back as no user.
        editor.putString(CURRENT_USER, userJson == null ? "" : userJson);
        editor.commit();
    }

    public static int getScreenWidth() {
        // Returns 0 until a width has been stored with setScreenWidth.
        return LocalCacheUtil.getGeneralPreferences().getInt(SCREEN_WIDTH, 0);
    }

    public static int getScreenHeight() {
        // Returns 0 until a height has been stored with setScreenHeight.
        return LocalCacheUtil.getGeneralPreferences().getInt(SCREEN_HEIGHT, 0);
    }

    public static void setScreenWidth(int width) {
        SharedPreferences spf = LocalCacheUtil.getGeneralPreferences();
        Editor editor = spf.edit();
        editor.putInt(SCREEN_WIDTH, width);
        editor.commit();
    }

    public static void setScreenHeight(int height) {
        SharedPreferences spf = LocalCacheUtil.getGeneralPreferences();
        Editor editor = spf.edit();
        editor.putInt(SCREEN_HEIGHT, height);
        editor.commit();
    }
}
