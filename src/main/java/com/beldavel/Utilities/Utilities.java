/*
 * Static helpers that read app and device details through the application context of
 * LLActivity.selfInstance, which must be set before any call: manifest meta-data values, the
 * Android ID, and an advertising id read from secure settings or from Google Play services. The
 * meta-data and advertising-id methods catch lookup failures and return a default.
 */
package com.beldavel.Utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.beldavel.LLActivity.LLActivity;

public class Utilities
{
    /**
     * Returns null, after printing the stack trace, when the package manager can't find this app's
     * own package name, so callers must check for null.
     */
    private static ApplicationInfo GetApplicationInfo()
    {
        Context m_Context = LLActivity.selfInstance.getApplicationContext();
        ApplicationInfo m_AppInfo = null;
        try
        {
            m_AppInfo = m_Context.getPackageManager().getApplicationInfo(m_Context.getPackageName(),
                    PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return m_AppInfo;
    }

    /**
     * Null if the app info can't be read, it holds no meta-data or the key is absent.
     */
    public static String UtilitiesGetMetaDataString(String InMetaData)
    {
        String m_Result = null;
        ApplicationInfo m_AppInfo = GetApplicationInfo();
        if(m_AppInfo != null && m_AppInfo.metaData != null)
        {
            m_Result = m_AppInfo.metaData.getString(InMetaData);
        }

        return m_Result;
    }

    public static int UtilitiesGetMetaDataInt(String InMetaData)
    {
        // Stays 0 when the app info or its meta-data is missing; Bundle.getInt also gives 0 for an
        // absent key, so an absent key and a stored 0 look alike.
        int m_Result = 0;
        ApplicationInfo m_AppInfo = GetApplicationInfo();
        if(m_AppInfo != null && m_AppInfo.metaData != null)
        {
            m_Result = m_AppInfo.metaData.getInt(InMetaData);
        }

        return m_Result;
    }

    public static String UtilitiesGetAmazonAdvertisingId()
    {
        boolean m_IsAdvertisingIdSupported = false;
        String m_AdvertisingId = "00000000-0000-0000-0000-000000000000";
        try
        {
            ContentResolver m_ContentResolver = LLActivity.selfInstance.getContentResolver();
            // Throws SettingNotFoundException when the setting doesn't exist, which skips reading
            // the id and keeps the fallback.
            int m_LimitAdIdTracking = Settings.Secure.getInt(m_ContentResolver, "limit_ad_tracking");
            // Only a stored value of 0 lets the id through; any other value returns the fallback.
            m_IsAdvertisingIdSupported = (m_LimitAdIdTracking == 0);
            m_AdvertisingId = Settings.Secure.getString(m_ContentResolver, "advertising_id");
        }
        catch (Settings.SettingNotFoundException e)
        {
            Log.d("AdvertisingId", "Advertising id is not supported!");
        }
        return (m_IsAdvertisingIdSupported ? m_AdvertisingId : "00000000-0000-0000-0000-000000000000");
    }

    public static String UtilitiesGetAndroidId()
    {
        Context m_AppContext = LLActivity.selfInstance.getApplicationContext();
        return Settings.Secure.getString(m_AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String UtilitiesGetGooglePlayAdvertisingId()
    {
        AdvertisingIdClient.Info m_AdInfo = null;
        try
        {
            // Checks at runtime that the Play services identifier class is present; without it the
            // all-zero id is returned before any Play services call.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

        }
        catch (ClassNotFoundException e)
        {
            return "00000000-0000-0000-0000-000000000000";
        }
        try
        {
            Context m_Context = LLActivity.selfInstance.getApplicationContext();

            m_AdInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Context);
            if(m_AdInfo.isLimitAdTrackingEnabled())
            {
                // Limited tracking gives an empty string, not the all-zero id used when the class
                // is missing.
                return "";
            }
        }
        catch (Exception e)
        {
            // If fetching the info throws, m_AdInfo stays null and the method returns an empty
            // string.
            Log.e("Utilities", "Play services Not available: " + e.getLocalizedMessage());
        }

        String m_AdvertisingId = "";
        if(m_AdInfo != null)
        {
            m_AdvertisingId = m_AdInfo.getId();
        }

        return m_AdvertisingId;
    }
}
