// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.rest.Response), written for this app.
package com.yolanda.nohttp.rest;

public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
