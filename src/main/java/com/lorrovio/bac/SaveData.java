package com.lorrovio.bac;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one SharedPreferences file named "KEY", opened in private mode (0), holding
 * every string setting the app keeps.
 */
public class SaveData {
    // Store Data
    public static void saveData(String k, String v, Context c) {
        SharedPreferences prefereces = c.getSharedPreferences("KEY",0);
        SharedPreferences.Editor editor = prefereces.edit();
        editor.putString(k, v);
        // commit writes synchronously, so a getData right after sees the new value.
        editor.commit();
    }
    // Get Data
    public static String getData(String k,Context c) {
        SharedPreferences prefereces = c.getSharedPreferences("KEY",0);
        // A missing key reads as "0", so "0" doubles as "not set". Logout writes "0" back for the
        // same effect.
        String s = prefereces.getString(k, "0");
        return s;
    }
    // clear data
    public static void clearData(Context c) {
        SharedPreferences prefereces = c.getSharedPreferences("KEY",0);
        SharedPreferences.Editor editor = prefereces.edit();
        editor.clear();
        editor.commit();
    }
}
