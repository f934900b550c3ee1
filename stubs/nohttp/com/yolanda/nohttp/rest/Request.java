// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.rest.Request), written for this app.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request: parameters go into the URL query for GET and into a form body for POST. */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    // Read when the request runs, so a mode set just after queueing still counts.
    private volatile CacheMode cacheMode = CacheMode.DEFAULT;
    private volatile boolean canceled;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    /** A cancelled request reports neither success nor failure, only onFinish. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    CacheMode getCacheMode() {
        return cacheMode;
    }

    RequestMethod getMethod() {
        return method;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    /** Parameters as "k1=v1&k2=v2", URL-encoded in UTF-8. */
    String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The URL to open: for GET the parameters are appended as the query. */
    String fullUrl() {
        String query = encodedParams();
        if (method != RequestMethod.GET || query.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** Turns a 2xx response body into the result; throws when the body cannot be parsed. */
    protected abstract T parseResponse(byte[] body) throws Exception;
}
