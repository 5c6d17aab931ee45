package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory named collections of JSON objects, each with a numeric "id". A collection is seeded on
 * first use from the class-path resource "server/&lt;name&gt;.json" (or stubs/server/data/&lt;name&gt;.json),
 * a JSON array of objects.
 */
public final class Store {
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();

    /** The live list of a collection (seeded on first use). */
    public synchronized List<JsonObject> collection(String name) {
        List<JsonObject> c = collections.get(name);
        if (c == null) {
            c = new ArrayList<>();
            long max = 0;
            JsonArray seed = seed(name);
            if (seed != null) for (JsonElement e : seed) c.add(e.getAsJsonObject());
            for (JsonObject o : c) if (o.has("id")) max = Math.max(max, o.get("id").getAsLong());
            for (JsonObject o : c) if (!o.has("id")) o.addProperty("id", ++max);
            collections.put(name, c);
            nextIds.put(name, max + 1);
        }
        return c;
    }

    /** A copy of the collection's objects, in order. */
    public synchronized List<JsonObject> all(String name) { return new ArrayList<>(collection(name)); }

    public synchronized JsonObject get(String name, Object id) {
        String s = String.valueOf(id);
        for (JsonObject o : collection(name)) if (o.get("id").getAsString().equals(s)) return o;
        return null;
    }

    /** Objects whose field equals value (compared as strings). */
    public synchronized List<JsonObject> find(String name, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        String s = String.valueOf(value);
        for (JsonObject o : collection(name)) {
            JsonElement v = o.get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(s)) out.add(o);
        }
        return out;
    }

    /** The first object whose field equals value; null when none or value is null. */
    public synchronized JsonObject first(String name, String field, Object value) {
        List<JsonObject> found = value == null ? new ArrayList<>() : find(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds obj with a new id and returns it. */
    public synchronized JsonObject create(String name, JsonObject obj) {
        List<JsonObject> c = collection(name);
        long id = nextIds.get(name);
        nextIds.put(name, id + 1);
        obj.remove("id");
        obj.addProperty("id", id);
        c.add(obj);
        return obj;
    }

    /** Merges patch's fields (except id) into the object; null when absent. */
    public synchronized JsonObject update(String name, Object id, JsonObject patch) {
        JsonObject o = get(name, id);
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) if (!e.getKey().equals("id")) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** Removes and returns the object; null when absent. */
    public synchronized JsonObject delete(String name, Object id) {
        JsonObject o = get(name, id);
        if (o != null) collection(name).remove(o);
        return o;
    }

    private static JsonArray seed(String name) {
        try {
            InputStream in = Store.class.getClassLoader().getResourceAsStream("server/" + name + ".json");
            if (in == null) {
                Path p = Paths.get("stubs/server/data", name + ".json");
                if (!Files.exists(p)) return null;
                in = Files.newInputStream(p);
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(r).getAsJsonArray();
            }
        } catch (IOException e) {
            throw new RuntimeException("seed " + name + ": " + e, e);
        }
    }
}
