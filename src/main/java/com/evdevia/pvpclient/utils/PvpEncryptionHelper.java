package com.evdevia.pvpclient.utils;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpConfig;
import com.evdevia.pvpclient.services.PvpRestService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The secrets around playback and purchases: the shared secret that purchase payloads are
 * encrypted with (PvpEncryptedData), and stream URL tokenisation (when mobile.enableTokenization).
 */
public class PvpEncryptionHelper {

    public interface TokenizeUrlCallback {
        void tokenizeUrlCallback(String tokenizedUrl);
    }

    PvpHelper pvpHelper;
    SharedPreferences_ sharedPreferences;
    PvpRestService restService;

    /**
     * Whether purchases can be sent to the server, which takes them only encrypted.
     */
    public boolean encryptPurchases() {
        return !purchasesSharedSecret().isEmpty();
    }

    /**
     * The config's purchases.sharedSecret, kept in the purchasesSharedSecret preference so the last
     * one known also serves before the config loads; "" when there is none.
     */
    public String purchasesSharedSecret() {
        PvpConfig config = pvpHelper.getConfig();
        if (config != null && config.purchases != null) {
            String secret = PvpMapHelper.getValueForKeyPath(config.purchases, "sharedSecret");
            if (secret != null) sharedPreferences.purchasesSharedSecret().put(secret);
        }
        return sharedPreferences.purchasesSharedSecret().get();
    }

    /**
     * Asks the server for the tokenised form of a stream URL (POST tokenize {"url": ...}, answer
     * {"data": {"url": ...}}). When that fails the URL is handed on as it was.
     */
    public void tokenizeUrl(String url, TokenizeUrlCallback callback) {
        String tokenizedUrl = url;
        try {
            // the server root that the models keep (PvpBaseModel.init stores it)
            restService.setRootUrl(sharedPreferences.pvpServerBaseUrl().get());
            ObjectNode body = new ObjectMapper().createObjectNode().put("url", url);
            JsonNode data = restService.post("tokenize", sharedPreferences.pvpInstanceId().get(), body).get("data");
            if (data != null && data.hasNonNull("url")) tokenizedUrl = data.get("url").asText();
        } catch (Exception e) {
        }
        deliverTokenizedUrl(callback, tokenizedUrl);
    }

    void deliverTokenizedUrl(TokenizeUrlCallback callback, String tokenizedUrl) {
        if (callback != null) callback.tokenizeUrlCallback(tokenizedUrl);
    }
}
