/*
 * Holds environment report values as fields and flattens them by reflection into a Multimap of
 * query parameters keyed by field name. toString renders the same map as name=value; pairs.
 */
package com.ralreren.airjordanplayer.analytics;

import com.koushikdutta.async.http.Multimap;

import java.lang.reflect.Field;

import com.koushikdutta.async.http.NameValuePair;

public class LetvEnvAnalyticsEventDetails {
    private final String TAG = "LetvEnvAnalyticsEventDetails";
    public static final Integer INVALID_VAL = -1;
    public String ver;
    /**
     * p1, p2 and p3 are final and public, so every map carries them.
     */
    public final String p1 = "0";
    public final String p2 = "0r";
    public final String p3 = "011";
    public String apprunid;
    public String app;
    public String r;
    public String nt;
    public String xh;
    public String zid;
    public String la;
    public String lo;
    public String ssid;
    public String mac;
    public String cs;
    public String ro;
    public String bd;
    public String os;


    public String uuid;
    public String osv;
    public String auid;

    public String ep;
    /**
     * These four are private, so getFields() never sees them and they never reach the map.
     */
    private String lc;
    private String ch;
    private String src;
    private String br;

    public LetvEnvAnalyticsEventDetails() {
        ver = "3.0";
    }

    public Multimap toMultimap() {
        Multimap map = new Multimap();

        // getFields() returns public fields, static ones included, in no order that the reflection
        // API specifies, so the parameter order can vary.
        Field[] ff = this.getClass().getFields();

        for (int i = 0; i < ff.length; i++) {
            Field ffi = ff[i];

            String key = ffi.getName();

            String value = null;

            try {
                Object raw = ffi.get(this);
                value = raw == null ? null : String.valueOf(raw);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // INVALID_VAL is itself a public field and drops out here through its own "-1".
            // A null field leaves value null, so it is skipped.
            if (value == null || value.isEmpty() || value.equals(INVALID_VAL.toString())) {
                continue;
            }
            map.add(key, value);
        }

        return map;
    }

    @Override
    public String toString() {
        Multimap map = this.toMultimap();
        StringBuilder sb = new StringBuilder();
        for (NameValuePair entry : map) {
            sb.append(entry.getName()).append("=").append(entry.getValue()).append(";");
        }

        return sb.toString();
    }
}
