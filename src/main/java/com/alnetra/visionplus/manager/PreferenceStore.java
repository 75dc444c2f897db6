/*
 * Static helpers that read and write typed values in the app's private SharedPreferences file,
 * named after the package. Every put opens an editor, writes one key and commits synchronously,
 * returning whether the write reached storage. Getters return the given default when the key is
 * absent.
 */
package com.alnetra.visionplus.manager;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings({ "DefaultFileTemplate", "WeakerAccess", "UnsafeReturnStatement" })
public abstract class PreferenceStore
{
    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean putDouble(Context context, String key, double value)
    {
        // A double is kept as its 64-bit pattern in a long entry, so 1.5 is read back bit for bit
        // by getDouble; reading that key through getFloat2 or getInt2 fails with a type mismatch.
        return getPreferences(context).edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public static double getDouble(Context context, String key, double defaultValue)
    {
        // The default is converted to bits and back again, so an absent key returns defaultValue
        // unchanged.
        return Double.longBitsToDouble(getPreferences(context).getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static boolean putString2(Context context, String key, String value)
    {
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString2(Context context, String key, String defaultValue)
    {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putLong2(Context context, String key, long value)
    {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLong2(Context context, String key, long defaultValue)
    {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static boolean putFloat2(Context context, String key, float value)
    {
        return getPreferences(context).edit().putFloat(key, value).commit();
    }

    public static float getFloat2(Context context, String key, float defaultValue)
    {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static boolean putInt2(Context context, String key, int value)
    {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt2(Context context, String key, int defaultValue)
    {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean putBoolean2(Context context, String key, boolean value)
    {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue)
    {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean clearAll(Context context)
    {
        // Removes every key in this file, not just the ones written through these helpers.
        return getPreferences(context).edit().clear().commit();
    }
}
