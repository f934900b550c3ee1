// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.RequestMethod), written for this app.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
