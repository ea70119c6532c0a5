package com.gauravk.bubblebarsample.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the stand-in backend: the HTTP method, the endpoint name (the path after /api/) and the
 * parameters, merged from the query string and an application/x-www-form-urlencoded body
 * (body values win over query values of the same name).
 */
public final class ApiRequest {
    public final String method;
    public final String endpoint;
    private final Map<String, String> params;

    public ApiRequest(String method, String endpoint, Map<String, String> params) {
        this.method = method;
        this.endpoint = endpoint;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    /** The parameter's value, or "" when it was not sent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The parameter's value trimmed, or "" when it was not sent. */
    public String trimmed(String name) {
        return param(name).trim();
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public Map<String, String> params() {
        return params;
    }

    /** Parses "a=1&b=x%20y" (form or query) into the map, keeping the last value of a repeated name. */
    public static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return method + " " + endpoint + " " + params.keySet();
    }
}
