package com.lorrovio.bac;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one SharedPreferences file named "KEY", opened in private mode, holding
 * every string setting the app keeps.
 */
public class SaveData {
    // Store Data
    public static void saveData(String k, String v, Context c) {
        SharedPreferences preferences = c.getSharedPreferences("KEY",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(k, v);
        // commit writes synchronously, so a getData right after sees the new value.
        editor.commit();
    }
    // Get Data
    public static String getData(String k,Context c) {
        SharedPreferences preferences = c.getSharedPreferences("KEY",Context.MODE_PRIVATE);
        // A missing key reads as "0", so "0" doubles as "not set". Logout writes "0" back for the
        // same effect.
        return preferences.getString(k, "0");
    }
    // clear data
    public static void clearData(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("KEY",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
