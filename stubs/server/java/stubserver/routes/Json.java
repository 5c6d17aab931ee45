package stubserver.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Small JSON and time helpers of the routes. Times are "yyyy-MM-dd HH:mm:ss" in the local zone. */
final class Json {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private Json() {}

    /** The first non-empty primitive among o's keys, as a string; "" when none (or o is null). */
    static String str(JsonObject o, String... keys) {
        String s = first(o, keys);
        return s == null ? "" : s;
    }

    /** The first non-empty primitive among o's keys, as a string; null when none. */
    static String first(JsonObject o, String... keys) {
        if (o != null) for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return null;
    }

    /** o's value at k as a string, "" included; null when absent or JSON null (or o is null). */
    static String opt(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** True when o's value at k is a true primitive. */
    static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    /** A reversed copy: the store keeps objects in creation order. */
    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        Collections.reverse(out);
        return out;
    }

    static String now() { return new SimpleDateFormat(TIME).format(new Date()); }

    static long parse(String time) throws ParseException { return new SimpleDateFormat(TIME).parse(time).getTime(); }

    /** True when time is before now; false when null or unreadable. */
    static boolean past(String time) {
        try {
            return time != null && parse(time) < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
