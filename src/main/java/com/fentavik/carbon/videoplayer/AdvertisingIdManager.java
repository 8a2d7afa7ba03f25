/*
 * Looks up the device's advertising ID through Google Play services and returns a lowercase hex
 * SHA-1 hash of it instead of the raw ID. It returns null when the lookup fails, when the ID
 * itself is null, or when SHA-1 is unavailable.
 */
package com.fentavik.carbon.videoplayer;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class AdvertisingIdManager {

    private AdvertisingIdManager() {
    }

    static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info advertisingIdInfo = null;

        // Each of the three lookup failures prints its stack trace and returns null, so callers
        // see only null and not the cause.
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            return null;
        }

        // A null ID from the info object passes through sha1 and comes back as null.
        return sha1(advertisingIdInfo.getId());
    }

    private static String sha1(String value) {
        if (value == null)
            return null;
        try {
            // getBytes() encodes with the platform default charset, so the hash covers those
            // bytes.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(value.getBytes());

            //Create a hex string from the digest bytes
            StringBuilder hexDigest = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking turns a signed byte into 0..255, for example -1 becomes 255.
                int b = aDigest & 0xff;
                // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero:
                // b = 10 gives 266, which is "10a", and substring(1) gives "0a". Twenty digest
                // bytes therefore give 40 characters.
                hexDigest.append(Integer.toString(0x100 + b, 0x10).substring(1));
            }
            return hexDigest.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
