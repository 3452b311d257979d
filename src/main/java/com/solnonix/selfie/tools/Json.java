/*
 * Wraps one shared Gson instance to turn objects into JSON strings and back, reads JSON files into
 * typed objects, and reads single fields from a JsonObject with fallbacks. The field getters
 * return null or 0 when the object is null, the field is absent or its value is JSON null. Both
 * file readers return null when the file is missing or reading or parsing throws, print the
 * exception, and close the reader whenever it was opened.
 */
package com.solnonix.selfie.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;

public class Json {
    private static final Gson gson = new Gson();

    public static String getString(JsonObject object, String name) {
        String res = null;
        if (object != null && object.has(name)) {
            JsonElement element = object.get(name);
            if (!element.isJsonNull())
                res = element.getAsString();
        }

        return res;
    }

    /**
     * An absent field, a JSON null and a stored 0 all give 0, so callers cannot tell them apart.
     */
    public static int getInt(JsonObject object, String name) {
        int res = 0;
        if (object != null && object.has(name)) {
            JsonElement element = object.get(name);
            if (!element.isJsonNull())
                res = element.getAsInt();
        }

        return res;
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * For plain classes; the Type overload below serves generic types, whose result is returned as
     * T without a checked cast.
     */
    public static <T> T fromFile(String path, Class<T> type) {
        T res = null;
        File file = new File(path);
        if (file.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                res = gson.fromJson(reader, type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing sits in finally so the file is released even when parsing throws; a
                // failed close is only printed.
                if (reader != null)
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        return res;
    }

    /**
     * Same steps as the Class version, but takes a reflect Type, such as one built for a
     * parameterized collection.
     */
    public static <T> T fromFile(String path, Type type) {
        T res = null;
        File file = new File(path);
        if (file.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                res = gson.fromJson(reader, type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        return res;
    }
}
