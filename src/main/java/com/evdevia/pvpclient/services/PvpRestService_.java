/*
 * Maps each typed call of PvpRestService onto one HTTP exchange, and all of them go through
 * exchange and url. exchange puts into the request the headers and cookies set earlier on this
 * object, plus the stored token. url builds the address from the chosen root, hostUrl and the
 * non-null name/value pairs. RestTemplate then writes the body and reads the answer as a JsonNode.
 * rootUrl starts empty and is set through setRootUrl, while the CDN root and the token are read
 * from preferences on every request.
 */
package com.evdevia.pvpclient.services;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpHttpClientErrorException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The REST client of PvpRestService. Every request goes to {root}/api/{hostUrl} (a leading slash of
 * hostUrl is dropped), with the other arguments as query parameters named for what the callers
 * pass; post and put send their data as the JSON body. The *FromCdn methods use the stored CDN
 * root instead of rootUrl. The mapping of every method is the table at the top of
 * stubs/server/PvpServer.java, the stand-in server.
 * The stored user token goes in the X-Token header, as stored (PvpTokenModel keeps its JSON
 * quotes). 4xx and 5xx answers throw PvpHttpClientErrorException.
 */
public final class PvpRestService_
    implements PvpRestService
{

    /**
     * Base for the non-CDN calls; it stays empty until setRootUrl is called, as tokenizeUrl does
     * just before its post.
     */
    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Filled by setHeader and sent with every later request; a repeated name replaces the old
     * value.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Filled by setCookie and joined into one Cookie header per request.
     */
    private HashMap<String, String> availableCookies;
    /**
     * Read at each request for the token and the CDN root, so stored changes apply to the next
     * call.
     */
    private SharedPreferences_ sharedPreferences;

    public PvpRestService_(Context context) {
        rootUrl = "";
        availableHeaders = new HashMap<String, String>();
        availableCookies = new HashMap<String, String>();
        sharedPreferences = new SharedPreferences_(context);
        restTemplate = new RestTemplate(new SimpleClientHttpRequestFactory());
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        // The only converter, so request data is written as JSON and every answer is read as a
        // Jackson tree.
        converters.add(new MappingJackson2HttpMessageConverter());
        restTemplate.setMessageConverters(converters);
        restTemplate.setErrorHandler(new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) throws IOException {
                // Any status from 400 up counts as an error; lower codes are converted normally.
                return response.getStatusCode().value() >= 400;
            }

            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                byte[] body;
                try {
                    // The body is kept so the thrown exception carries the server's message; if
                    // reading it fails, an empty body still lets the status be reported.
                    body = FileCopyUtils.copyToByteArray(response.getBody());
                } catch (IOException e) {
                    body = new byte[0];
                }
                throw new PvpHttpClientErrorException(response.getStatusCode(), response.getStatusText(), response.getHeaders(), body, Charset.forName("UTF-8"));
            }
        });
    }

    @Override
    public JsonNode get(String hostUrl) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null);
    }

    /**
     * The single argument goes out as iid; for example, get("entries", "x") asks for
     * {root}/api/entries?iid=x.
     */
    @Override
    public JsonNode get(String hostUrl, String query) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "iid", query);
    }

    @Override
    public JsonNode get(String hostUrl, String query, String section, String key) {
        // query goes out as filter, section as pager and key as iid; for example, get("list", "f",
        // "p", "k") asks for {root}/api/list?filter=f&pager=p&iid=k.
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", query, "pager", section, "iid", key);
    }

    @Override
    public JsonNode getFromCdn(String hostUrl, String query) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "iid", query);
    }

    /**
     * Here query becomes iid and section becomes filter, in that order.
     */
    @Override
    public JsonNode getFromCdn(String hostUrl, String query, String section) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "iid", query, "filter", section);
    }

    /**
     * query, section and listActionOrKey go out as filter, pager and iid.
     */
    @Override
    public JsonNode getFromCdn(String hostUrl, String query, String section, String listActionOrKey) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", query, "pager", section, "iid", listActionOrKey);
    }

    /**
     * section, actionName, systemName and namespace go out as filter, sort, page and iid.
     */
    @Override
    public JsonNode getFromCdn(String hostUrl, String section, String actionName, String systemName, String namespace) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", section, "sort", actionName, "page", systemName, "iid", namespace);
    }

    @Override
    public JsonNode get(String hostUrl, String section, String actionName, String systemName, String namespace) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", section, "sort", actionName, "page", systemName, "iid", namespace);
    }

    /**
     * service becomes the iid parameter, while data goes in the JSON body.
     */
    @Override
    public JsonNode post(String hostUrl, String service, Object data) {
        return exchange(HttpMethod.POST, rootUrl, hostUrl, data, "iid", service);
    }

    @Override
    public JsonNode post(String hostUrl, Object data) {
        return exchange(HttpMethod.POST, rootUrl, hostUrl, data);
    }

    @Override
    public JsonNode put(String hostUrl, Object data) {
        return exchange(HttpMethod.PUT, rootUrl, hostUrl, data);
    }

    @Override
    public JsonNode delete(String hostUrl) {
        return exchange(HttpMethod.DELETE, rootUrl, hostUrl, null);
    }

    @Override
    public JsonNode delete(String hostUrl, String service) {
        return exchange(HttpMethod.DELETE, rootUrl, hostUrl, null, "iid", service);
    }

    /**
     * Sends the same request as delete(hostUrl); only the declared return type differs.
     */
    @Override
    public Object deletewithObject(String hostUrl) {
        return exchange(HttpMethod.DELETE, rootUrl, hostUrl, null);
    }

    /**
     * key, filter and view go out as iid, userId and version.
     */
    @Override
    public JsonNode getConfig(String hostUrl, String key, String filter, String view) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "iid", key, "userId", filter, "version", view);
    }

    @Override
    public JsonNode getConfigFromCdn(String hostUrl, String key, String filter, String view) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "iid", key, "userId", filter, "version", view);
    }

    /**
     * filter keeps its name and expand is sent as iid.
     */
    @Override
    public JsonNode getChannelExpand(String hostUrl, String filter, String expand) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", filter, "iid", expand);
    }

    @Override
    public JsonNode getChannelExpand(String hostUrl, String filter, String expand, String sort) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", filter, "iid", expand, "sort", sort);
    }

    @Override
    public JsonNode getChannelExpandFromCdn(String hostUrl, String filter, String expand) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", filter, "iid", expand);
    }

    @Override
    public JsonNode getChannelExpandFromCdn(String hostUrl, String filter, String expand, String sort) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", filter, "iid", expand, "sort", sort);
    }

    /**
     * The argument named sort is sent under iid, after filter and expand.
     */
    @Override
    public JsonNode getExpand(String hostUrl, String filter, String expand, String sort) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", filter, "expand", expand, "iid", sort);
    }

    @Override
    public JsonNode getExpandFromCdn(String hostUrl, String filter, String expand, String sort) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", filter, "expand", expand, "iid", sort);
    }

    /**
     * pager is sent as iid, after filter, expand and sort.
     */
    @Override
    public JsonNode getExpandWithSort(String hostUrl, String filter, String expand, String sort, String pager) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", filter, "expand", expand, "sort", sort, "iid", pager);
    }

    @Override
    public JsonNode getExpandWithSortFromCdn(String hostUrl, String filter, String expand, String sort, String pager) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", filter, "expand", expand, "sort", sort, "iid", pager);
    }

    /**
     * id and expand keep their own names here.
     */
    @Override
    public JsonNode getNode(String hostUrl, String id, String expand) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "id", id, "expand", expand);
    }

    @Override
    public JsonNode getNodeFromCdn(String hostUrl, String id, String expand, String sort) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "id", id, "expand", expand, "sort", sort);
    }

    /**
     * sort and pager are sent as start and end.
     */
    @Override
    public JsonNode getChannelExpand(String hostUrl, String filter, String expand, String sort, String pager) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", filter, "iid", expand, "start", sort, "end", pager);
    }

    /**
     * sort goes out as start, pager as end and orderBy as sort.
     */
    @Override
    public JsonNode getChannelExpandFromCdn(String hostUrl, String filter, String expand, String sort, String pager, String orderBy) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", filter, "iid", expand, "start", sort, "end", pager, "sort", orderBy);
    }

    /**
     * expand goes out as pager, pager as iid, orderBy as start and responseProfile as end.
     */
    @Override
    public JsonNode getChannelExpandWithSort(String hostUrl, String filter, String expand, String sort, String pager, String orderBy, String responseProfile) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", filter, "pager", expand, "sort", sort, "iid", pager, "start", orderBy, "end", responseProfile);
    }

    @Override
    public JsonNode getChannelExpandWithSortFromCdn(String hostUrl, String filter, String expand, String sort, String pager, String orderBy, String responseProfile) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", filter, "pager", expand, "sort", sort, "iid", pager, "start", orderBy, "end", responseProfile);
    }

    /**
     * expand, sort and filter go out as filter, expand and iid. pager is sent as its toString
     * under entryFilter, and a null pager stays null, so that pair is left out.
     */
    @Override
    public JsonNode getCategoryTreeExpandWithSort(String hostUrl, String expand, String sort, Object pager, String filter) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", expand, "expand", sort, "entryFilter", pager == null ? null : pager.toString(), "iid", filter);
    }

    @Override
    public JsonNode getCategoryTreeExpandWithSortFromCdn(String hostUrl, String expand, String sort, Object pager, String filter) {
        return exchange(HttpMethod.GET, cdnUrl(), hostUrl, null, "filter", expand, "expand", sort, "entryFilter", pager == null ? null : pager.toString(), "iid", filter);
    }

    /**
     * sort is sent as path and ks as iid.
     */
    @Override
    public JsonNode getUserHistoryTree(String hostUrl, String expand, String sort, String ks) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "expand", expand, "path", sort, "iid", ks);
    }

    @Override
    public JsonNode getUserPurchaseTree(String hostUrl, String expand, String sort, String ks) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "expand", expand, "filter", sort, "iid", ks);
    }

    /**
     * userId is sent as type and ks as iid.
     */
    @Override
    public JsonNode getUserPurchase(String hostUrl, String userId, String ks) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "type", userId, "iid", ks);
    }

    @Override
    public JsonNode getUserPurchase(String hostUrl, String ks) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "iid", ks);
    }

    /**
     * ks, expand, sort and filter go out as filter, sort, iid and userId.
     */
    @Override
    public JsonNode getUserInstances(String hostUrl, String ks, String expand, String sort, String filter) {
        return exchange(HttpMethod.GET, rootUrl, hostUrl, null, "filter", ks, "sort", expand, "iid", sort, "userId", filter);
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public String getHeader(String name) {
        return availableHeaders.get(name);
    }

    @Override
    public String getCookie(String name) {
        return availableCookies.get(name);
    }

    @Override
    public void setHeader(String name, String value) {
        availableHeaders.put(name, value);
    }

    @Override
    public void setCookie(String name, String value) {
        availableCookies.put(name, value);
    }

    private String cdnUrl() {
        // Read on each request, so a newly stored CDN root applies to the next FromCdn call
        // without rebuilding this object.
        return sharedPreferences.pvpCdnBaseUrl().get();
    }

    /**
     * params holds query names and values in turn; a null value is left out.
     */
    private JsonNode exchange(HttpMethod method, String root, String hostUrl, Object data, String... params) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (Map.Entry<String, String> header : availableHeaders.entrySet()) {
            // Custom headers go first, so the token below, which set replaces, wins over an
            // X-Token given through setHeader.
            httpHeaders.set(header.getKey(), header.getValue());
        }
        String token = sharedPreferences.token().get();
        // A null or empty token sends no X-Token at all.
        if (token != null && token.length() > 0) {
            httpHeaders.set("X-Token", token);
        }
        StringBuilder cookies = new StringBuilder();
        for (Map.Entry<String, String> cookie : availableCookies.entrySet()) {
            // Two cookies a=1 and b=2 become "a=1;b=2;", in HashMap order and with a trailing
            // semicolon.
            cookies.append(cookie.getKey()).append('=').append(cookie.getValue()).append(';');
        }
        if (cookies.length() > 0) {
            httpHeaders.set("Cookie", cookies.toString());
        }
        // data is null for GET and DELETE, so those requests carry headers only.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(data, httpHeaders);
        // The error handler above throws before this for 4xx and 5xx; getBody is null when a
        // successful answer has no body.
        return restTemplate.exchange(url(root, hostUrl, params), method, requestEntity, JsonNode.class).getBody();
    }

    private static URI url(String root, String hostUrl, String... params) {
        try {
            String path = hostUrl.startsWith("/") ? hostUrl.substring(1) : hostUrl;
            StringBuilder url = new StringBuilder(root.endsWith("/") ? root.substring(0, root.length() - 1) : root);
            // This URI constructor percent-encodes characters not allowed in a path, so "my list"
            // becomes my%20list while slashes stay. A '?' in hostUrl is encoded too, so a query
            // can only come through params.
            url.append("/api/").append(new URI(null, null, path, null).getRawPath());
            char separator = '?';
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) continue;
                // Values are form-encoded, so a space becomes '+' and '&' becomes %26.
                url.append(separator).append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                separator = '&';
            }
            return new URI(url.toString());
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            // Wrapping gives these checked failures the unchecked RestClientException type that
            // RestTemplate failures share.
            throw new RestClientException("Invalid request URL for " + hostUrl, e);
        }
    }
}
