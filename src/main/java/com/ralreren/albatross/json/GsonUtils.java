/*
 * Parses and writes JSON through a single Gson instance, built when first needed and then shared
 * by every call. A field's JSON name comes from JsonAttribute.name first, then from
 * SerializedName, and otherwise from the Java field name. Dates use the pattern yyyyMMddHHmmss,
 * and complex map keys are written as arrays. Both parse methods catch any exception, log it and
 * return null, so callers must check for null.
 */
package com.ralreren.albatross.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.ralreren.albatross.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class GsonUtils {

    private static Gson gson = null;

    private static Gson getGson() {
        if (gson == null) {
            // The second check runs while holding the lock, so a thread that waited for the lock
            // finds the instance and does not build another.
            synchronized (Gson.class) {
                if (gson == null) {
                    gson = new GsonBuilder()
                            .setFieldNamingStrategy(new FieldNamingStrategy() {
                                @Override
                                public String translateName(Field f) {
                                    // JsonAttribute takes priority when a field has both
                                    // annotations.
                                    JsonAttribute jsonAttribute = f.getAnnotation(JsonAttribute.class);
                                    String name;
                                    if (jsonAttribute == null) {
                                        SerializedName serializedName = f.getAnnotation(SerializedName.class);
                                        if (serializedName == null) {
                                            name = f.getName();
                                        } else {
                                            name = serializedName.value();
                                        }
                                    } else {
                                        name = jsonAttribute.name();
                                    }
                                    return name;
                                }
                            })
                            .setDateFormat("yyyyMMddHHmmss")
                            .enableComplexMapKeySerialization()
                            .create();
                }
            }
        }
        return gson;
    }

    /**
     * The result is typed Object, so callers must cast it. It is null when parsing fails.
     */
    public static <T> Object fromJsonClass(String json, Class<T> type) {
        Object result = null;
        try {
            result = getGson().fromJson(json, (Type) type);
        } catch (Exception e) {
            LogUtils.debug("fromJson Exception = " + e.toString());
        }
        return result;
    }

    public static <T> T fromJson2(String json, Type type) {
        T result = null;
        try {
            result = getGson().fromJson(json, type);
        } catch (Exception e) {
            LogUtils.debug("fromJson Exception = " + e.toString());
        }
        return result;
    }

    public static String toJson2(Object object) {

        // Unlike the parse methods, this does not catch exceptions, so serialization errors reach
        // the caller.
        return getGson().toJson(object);
    }
}
