package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request: its form (urlencoded or multipart), query, files, raw body and the caller's session. */
public class Req {
    public final String path;
    public final Map<String, String> form = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Every uploaded file of each part name, in order (a form may repeat a name, e.g. "file"). */
    public final Map<String, List<byte[]>> fileLists = new HashMap<>();
    public final String body;
    private final HttpExchange ex;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.path = ex.getRequestURI().getPath();
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        body = new String(raw, StandardCharsets.UTF_8);
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(body);
        }
    }

    public String get(String name) {
        return form.get(name);
    }

    public String get(String name, String fallback) {
        String v = form.get(name);
        return v == null ? fallback : v;
    }

    public long getLong(String name) {
        return Long.parseLong(form.get(name).trim());
    }

    public int getInt(String name, int fallback) {
        String v = form.get(name);
        return v == null || v.trim().isEmpty() ? fallback : Integer.parseInt(v.trim());
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The token from the jwtToken header, or else from the form fields jwtToken / token. */
    public String token() {
        String t = header("jwtToken");
        if (t == null || t.isEmpty()) t = form.get("jwtToken");
        if (t == null || t.isEmpty()) t = form.get("token");
        return t;
    }

    /** The session of the token: {account_id, user_id}; null when the token is unknown. */
    public JsonObject session() {
        return AccountApi.session(token());
    }

    public long accountId() {
        return session().get("account_id").getAsLong();
    }

    public long userId() {
        return session().get("user_id").getAsLong();
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] raw, String boundary) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(headers, "filename") != null) {
                files.put(name, bytes);
                fileLists.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
            } else {
                form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
