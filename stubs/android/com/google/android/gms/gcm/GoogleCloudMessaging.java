/*
 * Stand-in for Google Cloud Messaging registration (Play services are a host, not served): the
 * registration id is made from the sender ids and the application's package, so the same app and
 * sender always get the same id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.security.MessageDigest;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object on every call, where GCM hands out one shared instance.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        try {
            // The id is computed locally with no network call; GCM gets it from Google's servers.
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(context.getPackageName().getBytes("UTF-8"));
            for (String senderId : senderIds) {
                sha.update(("/" + senderId).getBytes("UTF-8"));
            }
            StringBuilder id = new StringBuilder("APA91");
            for (byte b : sha.digest()) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
