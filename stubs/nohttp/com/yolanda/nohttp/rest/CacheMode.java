// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.rest.CacheMode), written for this app.
package com.yolanda.nohttp.rest;

public enum CacheMode {
    /** Network only, nothing cached. */
    DEFAULT,
    /** Successful bodies are cached; when the network request fails the cached body is answered. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
