/*
 * Converts between JSON strings and Java objects or lists through Gson. Most calls build a fresh
 * Gson from createGson, which installs a custom Boolean deserializer for both Boolean and boolean.
 * fromJson builds a plain Gson without it. Parse errors are printed and swallowed, so callers get
 * null, an empty list or a partial list instead of an exception.
 */
package com.minonix.pudding.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    /**
     * A null object serializes to the text "null".
     */
    public static String toJsonString(Object object) {
        Gson gson = createGson();
        return gson.toJson(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(String json, Class<T> clazz) {
        // Stays null when parsing throws, so callers must check for null.
        T result = null;
        try {
            Gson gson = createGson();
            result = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> List<T> getObjects(String json, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        try {
            Gson gson = createGson();
            // A non-array top level makes getAsJsonArray throw; the catch returns whatever
            // elements were already added, which may be none.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (final JsonElement elem : array) {
                list.add(gson.fromJson(elem, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses a plain Gson without the Boolean deserializer and returns null on failure; the raw
     * TypeToken lets any list type through unchecked.
     */
    public static List<?> fromJson(String json, TypeToken token) {
        List<?> list = null;
        try {
            Gson gson = new GsonBuilder().create();
            list = gson.fromJson(json, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getList(String json) {
        List<String> list = new ArrayList<String>();
        try {
            Gson gson = createGson();
            // A null or empty json makes Gson return null, which replaces the empty list; only a
            // thrown exception keeps the empty list.
            list = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> listKeyMap(String json) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            Gson gson = createGson();
            // Gson's default mapping for Object values turns JSON numbers into Double, so {"n":1}
            // yields 1.0.
            result = gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers the deserializer for both the boxed and primitive types, because Gson picks
     * adapters by exact type.
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        GsonBooleanDeserializer deserializer = new GsonBooleanDeserializer();
        builder.registerTypeAdapter(Boolean.class, deserializer);
        builder.registerTypeAdapter(Boolean.TYPE, deserializer);
        return builder.create();
    }

}
