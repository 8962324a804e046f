package com.evdevia.pvpclient.objects;

import android.content.Context;
import android.util.Base64;

import com.evdevia.pvpclient.utils.PvpEncryptionHelper_;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Purchase payloads as the server takes them: each item (a map, or each map of a list) as JSON,
 * encrypted with AES-256-CBC under the SHA-256 of the purchases shared secret, with a random IV
 * in front, Base64. Without a shared secret nothing can be sent and the constructor throws.
 */
public class PvpEncryptedData {

    public List<String> data = new ArrayList<>();

    public PvpEncryptedData(Context context, Object payload) throws Exception {
        String secret = PvpEncryptionHelper_.getInstance_(context).purchasesSharedSecret();
        if (secret == null || secret.isEmpty()) throw new GeneralSecurityException("No purchases shared secret");
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
        ObjectMapper mapper = new ObjectMapper();
        SecureRandom random = new SecureRandom();
        List<?> items = payload instanceof List ? (List<?>) payload : Collections.singletonList(payload);
        for (Object item : items) {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(mapper.writeValueAsBytes(item));
            byte[] message = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
            data.add(Base64.encodeToString(message, Base64.NO_WRAP));
        }
    }
}
