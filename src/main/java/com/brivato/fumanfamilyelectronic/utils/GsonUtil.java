/*
 * Turns a JSON array reply into a typed list, for the GetDataHttps calls that expect arrays.
 */
package com.brivato.fumanfamilyelectronic.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    /**
     * One shared Gson instance is reused for every element.
     */
    private static final Gson GSON = new Gson();

    /** Reads a JSON array into a list of the given class. */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Throws IllegalStateException when the reply is not an array, such as a single object. An
        // empty "[]" gives an empty list.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, cls));
        }
        return list;
    }
}
