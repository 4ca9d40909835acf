/*
 * Wraps a new Gson per call; fromJson lets parse errors propagate, while fromJsonType catches any
 * exception and returns null.
 */
package com.torvetor.fxynapp.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return json;
    }

    /**
     * T is not checked against the given Type, so a mismatch shows up only at the caller's cast.
     */
    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        T obj = gson.fromJson(json, type);
        return obj;
    }

    public static <T> T fromJsonType(String json, Type type) {
    	T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(json, type);
        } catch (Exception e) {

        }
        return obj;
    }
}
