package com.evdevia.pvpclient.objects;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import java.nio.charset.Charset;

/**
 * Thrown by PvpRestService_ for every 4xx and 5xx answer. Besides the status it keeps the response
 * headers, so callers can read the server's X-Message.
 */
public class PvpHttpClientErrorException extends HttpClientErrorException {

    private final HttpHeaders responseHeaders;

    public PvpHttpClientErrorException(HttpStatus statusCode, String statusText, HttpHeaders responseHeaders, byte[] responseBody, Charset responseCharset) {
        super(statusCode, statusText, responseBody, responseCharset);
        this.responseHeaders = responseHeaders;
    }

    /**
     * Header names are matched ignoring case; null when the header is absent.
     */
    public String getFirstHeader(String name) {
        return responseHeaders == null ? null : responseHeaders.getFirst(name);
    }
}
