// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.Headers), written for this app: the response header map.
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> map;

    public Headers(Map<String, List<String>> map) {
        this.map = map;
    }

    /** First value of the header, name compared without case; null when absent. */
    public String getValue(String key) {
        for (Map.Entry<String, List<String>> e : map.entrySet())
            if (key.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty()) return e.getValue().get(0);
        return null;
    }
}
