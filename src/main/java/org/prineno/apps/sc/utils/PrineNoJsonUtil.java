/*
 * Converts objects to JSON and back through one shared Gson instance, which is thread-safe and so
 * can be reused.
 */
package org.prineno.apps.sc.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转
 */
public class PrineNoJsonUtil {

    private static final Gson gson = new Gson();

    public static String object2Json(Object object) {
        return gson.toJson(object);
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
