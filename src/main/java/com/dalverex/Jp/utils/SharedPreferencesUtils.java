/*
 * Reads and writes one list per key as a JSON array of objects with first and second fields. The
 * lists live in the private LoginMemory preferences, where the access_token is also read.
 * removeAccount edits a list in memory only; a change reaches the store only through
 * putSelectBean.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.pair.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved accounts (account and password pairs), kept as JSON in the "LoginMemory" preferences.
 */
public class SharedPreferencesUtils {

    /**
     * @return the saved list under key, or null while none is saved
     */
    public static List<StringPair> getSelectBean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        String json = preferences.getString(key, null);
        // A missing key returns null rather than an empty list, while a saved empty array gives an
        // empty list.
        if (json == null) {
            return null;
        }
        List<StringPair> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                StringPair pair = new StringPair();
                // A missing field reads as an empty string instead of failing the whole list.
                pair.setFirst(item.optString("first", ""));
                pair.setSecond(item.optString("second", ""));
                list.add(pair);
            }
        } catch (JSONException e) {
            LogUtil.w("账号缓存解析失败" + e);
            // One malformed entry turns the whole result into null, the same as nothing saved.
            return null;
        }
        return list;
    }

    public static void putSelectBean(Context context, List<StringPair> list, String key) {
        JSONArray array = new JSONArray();
        try {
            for (StringPair pair : list) {
                JSONObject item = new JSONObject();
                // Null fields are stored as empty strings, so they read back as "".
                item.put("first", pair.getFirst() == null ? "" : pair.getFirst());
                item.put("second", pair.getSecond() == null ? "" : pair.getSecond());
                array.put(item);
            }
        } catch (JSONException e) {
            LogUtil.w("账号缓存保存失败" + e);
            return;
        }
        // commit writes synchronously, so a read right after this call sees the new list.
        context.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).edit().putString(key, array.toString()).commit();
    }

    /**
     * Drops every entry of list saved for account, so that a new login can put it first once.
     */
    public static void removeAccount(List<StringPair> list, String account) {
        // Walking from the end keeps removals from shifting unread entries: [a, b, a] with account
        // a removes index 2, then index 0, leaving [b].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (account.equals(list.get(i).getFirst())) {
                list.remove(i);
            }
        }
    }
}
