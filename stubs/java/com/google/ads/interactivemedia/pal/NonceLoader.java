// Stand-in for PAL's NonceLoader (com.google.ads.interactivemedia.pal, not served; see ConsentSettings). It makes
// the nonce on the device: a SHA-256 digest of the request's signals and 16 random bytes, in URL-safe Base64,
// so each nonce is new and fits an ad tag's query string. The result comes as a Task, as PAL's does.
package com.google.ads.interactivemedia.pal;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class NonceLoader {

    private final SecureRandom random = new SecureRandom();

    public NonceLoader(Context context, ConsentSettings consentSettings) {
    }

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        try {
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(request.signals.toString().getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            String nonce = Base64.encodeToString(digest.digest(),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return Tasks.forResult(new NonceManager(nonce));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
