package com.evdevia.pvpclient.utils;

import java.nio.charset.StandardCharsets;

/**
 * Keys and IVs of the offline files' AES cipher (PvpConstants.CIPHER_MODE).
 */
public final class PvpKeyUtils {

    private PvpKeyUtils() {
    }

    /**
     * A key written in hex (32, 48 or 64 hex digits: 128, 192 or 256 bits) becomes its bytes; any
     * other text, such as a 16-character key or IV like PvpConstants.BAMBOO_VIDEO_SPEC, is taken
     * as its UTF-8 bytes.
     */
    public static byte[] generateKey(String key) {
        int length = key.length();
        if ((length == 32 || length == 48 || length == 64) && key.matches("[0-9a-fA-F]+")) {
            byte[] bytes = new byte[length / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        return key.getBytes(StandardCharsets.UTF_8);
    }
}
