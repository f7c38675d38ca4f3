package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reply and time helpers. Replies are JSON objects whose values are strings (the client casts each to String;
 * nested objects and lists travel as JSON text). Times go out as ISO 8601 UTC text; incoming times are read
 * in any of the forms the app's Gsons write.
 */
public class Json {
    static final int PAGE = 10;
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] READ = {ISO, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
            "MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a"};

    /** {"result":"0", k1:v1, ...}; a value that is not a String becomes its JSON text. */
    public static JsonObject ok(Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "0");
        return put(o, kv);
    }

    /** {"result":"1","msg":msg, ...}. */
    public static JsonObject fail(String msg, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("msg", msg);
        return put(o, kv);
    }

    public static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) {
                o.add((String) kv[i], null);
            } else {
                o.addProperty((String) kv[i], v instanceof String ? (String) v : str(v));
            }
        }
        return o;
    }

    /** JSON text of a value; a JsonPrimitive string gives its plain text. */
    public static String str(Object v) {
        if (v instanceof JsonElement && ((JsonElement) v).isJsonPrimitive()) return ((JsonElement) v).getAsString();
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        return GSON.toJson(v);
    }

    /** A row's text at the key; "" when it is absent or null. */
    public static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A Spring-Data-like page of the rows, ten a page; pageNum absent = 0; a page past the end is empty and last. */
    public static JsonObject page(List<? extends JsonElement> rows, Req req) {
        int n = req.getInt("pageNum", 0), total = (rows.size() + PAGE - 1) / PAGE;
        JsonArray content = new JsonArray();
        for (int i = n * PAGE; i < Math.min(rows.size(), (n + 1) * PAGE); i++) content.add(rows.get(i));
        // Only content, totalPages, last and pageable.pageNumber are written here, whereas a
        // Spring Data Page serialized to JSON also carries fields such as totalElements, size,
        // number, first and numberOfElements.
        JsonObject page = new JsonObject(), pageable = new JsonObject();
        pageable.addProperty("pageNumber", n);
        page.add("content", content);
        page.addProperty("totalPages", total);
        page.addProperty("last", n >= total - 1);
        page.add("pageable", pageable);
        return page;
    }

    public static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(ISO, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** Milliseconds of a time the app sent (ISO text, "yyyy-MM-dd HH:mm:ss", Gson's default text or digits). */
    public static long millis(String text) {
        text = text.trim().replace('\u202f', ' ');
        if (text.matches("-?\\d{9,}")) return Long.parseLong(text);
        for (String pattern : READ) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            if (pattern.equals(ISO)) f.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) return d.getTime();
        }
        throw new IllegalArgumentException("time: " + text);
    }

    public static long millis(JsonElement e) {
        return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : millis(e.getAsString());
    }
}
