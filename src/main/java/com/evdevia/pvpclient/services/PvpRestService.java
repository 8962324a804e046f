/*
 * Declares the REST client contract: GET, POST, PUT and DELETE calls addressed by a host URL, most
 * of them returning a Jackson JsonNode tree. Overloads add query, section, key, filter, expand,
 * sort, pager, orderBy and responseProfile arguments, and many reads come in pairs with a twin
 * whose name ends in FromCdn. The same object also keeps a root URL and named headers and cookies
 * through getter and setter pairs, so one instance carries this state across every call made
 * through it.
 */
package com.evdevia.pvpclient.services;

import com.fasterxml.jackson.databind.JsonNode;

public interface PvpRestService {


    JsonNode get(String hostUrl);

    JsonNode get(String hostUrl, String query);

    /**
     * The section and key arrive as separate arguments next to the query, so the implementation,
     * not the caller, combines them into the request.
     */
    JsonNode get(String hostUrl, String query, String section, String key);

    JsonNode getFromCdn(String hostUrl, String query);

    JsonNode getFromCdn(String hostUrl, String query, String section);

    JsonNode getFromCdn(String hostUrl, String query, String section, String listActionOrKey);

    JsonNode getFromCdn(String hostUrl, String section, String actionName, String systemName, String namespace);

    JsonNode get(String hostUrl, String section, String actionName, String systemName, String namespace);

    JsonNode post(String hostUrl, String service, Object data);

    JsonNode post(String hostUrl, Object data);

    JsonNode put(String hostUrl, Object data);

    JsonNode delete(String hostUrl);

    JsonNode delete(String hostUrl, String service);

    /**
     * Unlike the two delete overloads, this one returns a plain Object, so callers must cast or
     * inspect the result themselves.
     */
    Object deletewithObject(String hostUrl);

    JsonNode getConfig(String hostUrl, String key, String filter, String view);

    JsonNode getConfigFromCdn(String hostUrl, String key, String filter, String view);

    JsonNode getChannelExpand(String hostUrl, String filter, String expand);

    JsonNode getChannelExpand(String hostUrl, String filter, String expand, String sort);

    JsonNode getChannelExpandFromCdn(String hostUrl, String filter, String expand);

    JsonNode getChannelExpandFromCdn(String hostUrl, String filter, String expand, String sort);

    JsonNode getExpand(String hostUrl, String filter, String expand, String sort);

    JsonNode getExpandFromCdn(String hostUrl, String filter, String expand, String sort);

    JsonNode getExpandWithSort(String hostUrl, String filter, String expand, String sort, String pager );

    JsonNode getExpandWithSortFromCdn(String hostUrl, String filter, String expand, String sort, String pager);

    JsonNode getNode(String hostUrl, String id, String expand);

    JsonNode getNodeFromCdn(String hostUrl, String id,String expand, String sort);

    /**
     * This five-argument channel read has no FromCdn twin with the same parameters; the FromCdn
     * overload below also takes orderBy.
     */
    JsonNode getChannelExpand(String hostUrl, String filter, String expand, String sort, String pager);

    JsonNode getChannelExpandFromCdn(String hostUrl, String filter, String expand, String sort, String pager, String orderBy);

    JsonNode getChannelExpandWithSort(String hostUrl, String filter, String expand, String sort, String pager, String orderBy, String responseProfile);

    JsonNode getChannelExpandWithSortFromCdn(String hostUrl, String filter, String expand, String sort, String pager, String orderBy, String responseProfile);

    /**
     * Here pager is typed Object, while the channel and expand reads take pager as a String.
     */
    JsonNode getCategoryTreeExpandWithSort(String hostUrl, String expand, String sort, Object pager, String filter);

    JsonNode getCategoryTreeExpandWithSortFromCdn(String hostUrl, String expand, String sort, Object pager, String filter);

    /**
     * Each user-scoped read takes a ks string next to its other arguments, and getUserPurchase and
     * getUserInstances below do the same.
     */
    JsonNode getUserHistoryTree(String hostUrl, String expand, String sort, String ks);

    JsonNode getUserPurchaseTree(String hostUrl, String expand, String sort, String ks);


    JsonNode getUserPurchase(String hostUrl, String userId, String ks);

    JsonNode getUserPurchase(String hostUrl, String ks);

    JsonNode getUserInstances(String hostUrl, String ks, String expand, String sort, String filter);


    /**
     * The root URL is mutable state on the service instance, read and replaced through this getter
     * and setter pair.
     */
    String getRootUrl();

    void setRootUrl(String rootUrl);

    String getHeader(String name);

    String getCookie(String name);

    /**
     * Headers and cookies are set and read back by name through the matching getHeader and
     * getCookie methods.
     */
    void setHeader(String name, String value);

    void setCookie(String name, String value);

}
