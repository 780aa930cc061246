/*
 * Stand-in for Google Play services' advertising id (Play services are a host, not served; Adjust
 * reaches it by reflection). While Play services are installed the device has one advertising id,
 * made once and kept in the device's secure settings.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            // Play services throw GooglePlayServicesNotAvailableException here, not IOException.
            throw new IOException("Google Play services not available");
        }
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            Settings.Secure.putString(context.getContentResolver(), "advertising_id", id);
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            // Always false, whereas Play services report the user's own setting.
            return false;
        }
    }
}
