package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The one in-memory store: named tables of JSON rows, each row with a numeric "id".
 * reset() empties it and loads seed.json (data only other programs create).
 */
public class Store {
    private static final Map<String, LinkedHashMap<Long, JsonObject>> tables = new HashMap<>();
    private static final Map<String, Long> sequences = new HashMap<>();

    static {
        reset();
    }

    public static synchronized void reset() {
        tables.clear();
        sequences.clear();
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = Json.GSON.fromJson(in, JsonObject.class);
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    insert(table.getKey(), row.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    private static LinkedHashMap<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores the row, giving it the next id of its table unless it has one. */
    public static synchronized JsonObject insert(String name, JsonObject row) {
        long id;
        if (row.has("id") && !row.get("id").isJsonNull()) {
            id = row.get("id").getAsLong();
        } else {
            id = sequences.getOrDefault(name, 0L) + 1;
            row.addProperty("id", id);
        }
        sequences.put(name, Math.max(sequences.getOrDefault(name, 0L), id));
        table(name).put(id, row);
        return row;
    }

    public static synchronized JsonObject get(String name, long id) {
        return table(name).get(id);
    }

    public static synchronized List<JsonObject> all(String name) {
        return new ArrayList<>(table(name).values());
    }

    public static synchronized List<JsonObject> where(String name, Predicate<JsonObject> filter) {
        return table(name).values().stream().filter(filter).collect(Collectors.toList());
    }

    public static synchronized JsonObject first(String name, Predicate<JsonObject> filter) {
        return table(name).values().stream().filter(filter).findFirst().orElse(null);
    }

    /** The account a row belongs to: its accountId, or account_id for beans without one; -1 for neither. */
    public static long account(JsonObject row) {
        JsonElement e = row.has("accountId") ? row.get("accountId") : row.get("account_id");
        return e == null || e.isJsonNull() ? -1 : e.getAsLong();
    }

    /** The table's row with this id if it is the account's, else null. */
    public static JsonObject owned(String name, long id, long accountId) {
        JsonObject row = get(name, id);
        return row != null && account(row) == accountId ? row : null;
    }

    public static synchronized JsonObject delete(String name, long id) {
        return table(name).remove(id);
    }
}
