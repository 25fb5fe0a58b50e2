/*
 * Stand-in for the ad service's device-id helper (com.inmobi.commons), which is not served: it
 * sends this device's Android id hashed with the request's key.
 */
package com.inmobi.commons.uid;

import android.provider.Settings;

import com.inmobi.commons.internal.InternalSDKUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class UID {
    public static final UID commons = new UID();

    /**
     * A JSON map of this device's ids, each as the SHA-256 of the key and the id; null when the
     * device gives no id. The first three arguments are not used.
     */
    public String getUidMap(Map<String, Boolean> excluded, Map<String, String> extra, int version,
            String key) {
        try {
            String androidId = Settings.Secure.getString(
                    InternalSDKUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                return null;
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((key + androidId).getBytes("UTF-8"));
            return new JSONObject().put("AID", String.format("%064x", new BigInteger(1, hash))).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
