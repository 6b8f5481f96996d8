package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id client (an ad service): the device's
 * advertising id is a random id made once per process, kept in memory and printed.
 */
public class AdvertisingIdClient {

    private static Info info;

    /**
     * No main-thread check, unlike Play services, which throws there.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (info == null) {
            info = new Info(UUID.randomUUID().toString());
            System.out.println("AdvertisingIdClient id " + info.getId());
        }
        return info;
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
