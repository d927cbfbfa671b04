/*
 * Stand-in for com.privilin.hmcp.utils.CryptoUtils of the cloud-game SDK (outside code that can't be
 * had). Written from its callers NewPresenterUtil.checkTime and GameDetailInfoPresenter: the cToken
 * of the play bundle.
 */
package com.privilin.hmcp.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * HMAC-SHA256, keyed with the access key, of package name, user id, user token, access key id
     * and channel id joined by '|', as lower-case hex (64 characters). A change in any input
     * changes the token.
     */
    public static String generateCToken(String packageName, String userId, String userToken,
                                        String accessKeyId, String channelId, String accessKey) {
        String message = nullToEmpty(packageName) + "|" + nullToEmpty(userId) + "|" + nullToEmpty(userToken)
                + "|" + nullToEmpty(accessKeyId) + "|" + nullToEmpty(channelId);
        // an empty key is not allowed by SecretKeySpec: the key is prefixed so it is never empty
        byte[] key = ("ctoken:" + nullToEmpty(accessKey)).getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key, ALGORITHM));
            return toHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException("generateCToken: " + e, e);
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
