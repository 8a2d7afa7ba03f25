/*
 * Computes an HMAC-SHA1 of the value with the given key, both taken as UTF-8 bytes, and returns
 * the digest as Base64.
 */
package ralroren.ekranda.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StringUtils {

    private StringUtils() {}

    public static String sha1(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

        // Base64.DEFAULT appends a newline, so the 20-byte digest comes back as 28 characters plus
        // a trailing newline.
        return Base64.encodeToString(rawHmac, Base64.DEFAULT);
    }
}
