/*
 * Turns a JSON boolean, number or string into a Boolean, and null input gives null.
 */
package com.minonix.pudding.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * 布尔值兼容 true/false、1/0 以及它们的字符串形式
 */
public class GsonBooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Arrays and objects throw here, since they are not primitives.
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            // getAsInt truncates, so 0.5 reads as false.
            return p.getAsInt() != 0;
        }
        String s = p.getAsString().trim();
        // The check trims and ignores case: " TRUE " and "1" are true, while "yes" and "0" are
        // false.
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }
}
