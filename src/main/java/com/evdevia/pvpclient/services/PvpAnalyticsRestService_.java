/*
 * Sends one player analytics event per call as a single GET and folds each non-null argument into
 * the query string under a short parameter name. The tracker root is fixed when the object is
 * built, and a Spring RestTemplate carries the request. Nothing from the answer reaches the
 * caller, but a bad URL or a failed request surfaces as a RestClientException.
 */
package com.evdevia.pvpclient.services;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The REST client of PvpAnalyticsRestService: logEvent is a GET of {root}?{the event's values as
 * named query parameters}. The root is the tracker under the platform server,
 * {pvpServerBaseUrl}/ctrack,; the answer is not read.
 */
public final class PvpAnalyticsRestService_
    implements PvpAnalyticsRestService
{

    private final String rootUrl;
    private final RestTemplate restTemplate;

    public PvpAnalyticsRestService_(Context context) {
        // Read once here, so a server root stored later is only used by a new instance.
        rootUrl = new SharedPreferences_(context).pvpServerBaseUrl().get() + "/ctrack";
        restTemplate = new RestTemplate(new SimpleClientHttpRequestFactory());
        // Only a String converter is set, since no body is sent and the answer is taken as text
        // and dropped.
        restTemplate.setMessageConverters(Collections.<HttpMessageConverter<?>>singletonList(new StringHttpMessageConverter()));
    }

    @Override
    public void logEvent(String appName, String device, String accountId, String appVersion, String userId,
                         String partnerId, String instanceId, String event, String videoId, String channelId,
                         String contentId, String duration, String timestamp) {
        // Names and values alternate; for example, partnerId goes out as pid and videoId as cvid.
        String[] params = {"appName", appName, "device", device, "accountId", accountId, "appVersion", appVersion,
                "userId", userId, "pid", partnerId, "iid", instanceId, "event", event, "cvid", videoId, "cd4", channelId,
                "cd5", contentId, "duration", duration, "ts", timestamp};
        StringBuilder url = new StringBuilder(rootUrl);
        // A root that already has a query string is extended with '&'.
        char separator = rootUrl.contains("?") ? '&' : '?';
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                // A null value drops the whole pair rather than sending an empty parameter.
                if (params[i + 1] == null) continue;
                // URLEncoder uses form encoding, so a value "a b" is sent as a+b.
                url.append(separator).append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                separator = '&';
            }
            restTemplate.exchange(new URI(url.toString()), HttpMethod.GET, null, String.class);
        } catch (UnsupportedEncodingException | java.net.URISyntaxException e) {
            throw new RestClientException("Invalid analytics URL", e);
        }
    }
}
