// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.rest.JsonObjectRequest), written for this app.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends Request<JSONObject> {

    public JsonObjectRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected JSONObject parseResponse(byte[] body) throws Exception {
        // Always decodes the body as UTF-8, whereas NoHttp takes the charset from the response's
        // Content-Type header.
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }
}
