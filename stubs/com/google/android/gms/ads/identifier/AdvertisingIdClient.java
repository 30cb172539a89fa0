// Stand-in for Google Play services' AdvertisingIdClient: reads the device's advertising settings (not the real library).
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * Reads secure settings on any thread; the real client queries Google Play services and
     * rejects main-thread calls with IllegalStateException.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, "advertising_id");
        if (id == null) throw new IOException("No advertising id on this device");
        try {
            return new Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0);
        } catch (Settings.SettingNotFoundException e) {
            throw new IOException("No limit_ad_tracking setting on this device", e);
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        private Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
