package com.brivato.fumanfamilyelectronic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Values kept in the app's preferences. Lists are stored as serialized, Base64-encoded text, so
 * their items must be Serializable.
 */
public class SpUtil {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when nothing is stored under the key. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background; a read right after already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putList(Context context, String key, List<?> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copied into an ArrayList, which is Serializable, whatever list type is passed.
            out.writeObject(new ArrayList<>(list));
            out.close();
            // NO_WRAP keeps the text on one line; getList decodes with the same flag.
            putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Any write failure, such as an item that isn't Serializable, surfaces as this.
            throw new IllegalArgumentException("list items must be Serializable", e);
        }
    }

    /** The stored list, or an empty list when nothing (or nothing readable) is stored. */
    @SuppressWarnings("rawtypes")
    public static List getList(Context context, String key) {
        String text = getString(context, key);
        // Nothing stored: getString gave "".
        if (text.length() == 0) {
            return new ArrayList<>();
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            // Unchecked: the caller must know what type the items were stored as.
            return (List) in.readObject();
        } catch (Exception e) {
            // Unreadable or corrupt data reads as an empty list, not an error.
            return new ArrayList<>();
        }
    }
}
