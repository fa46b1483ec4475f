/*
 * Turns an object into a JSON string by reflecting over its own declared fields. Fields of exact
 * type ArrayList become JSON arrays: ListEntry elements are expanded into objects of their
 * declared fields, and other elements are added as they are. Any exception is logged and null is
 * returned.
 */
package com.sdk.json;

import com.sdk.base.store.DebugLogger;
import com.sdk.base.util.model.ListEntry;
import com.sdk.config.LogConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectJsonConverter {

    public final static boolean debug = LogConfig.debug;

    public static String toJson(Object object) {
        String jsonString = null;
        try {
            // Resolves the same class as getClass() for a loadable class; a null object throws
            // here and the result is null.
            Class<?> classType = Class.forName(object.getClass().getName());
            // Only fields declared on the class itself are read; inherited fields are skipped,
            // while static fields are included.
            Field[] fs = classType.getDeclaredFields();
            JSONObject jsonObj = new JSONObject();
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                f.setAccessible(true);
                String key = f.getName();
                if ("serialVersionUID".equals(key)) {
                    continue;
                }
                Object val = f.get(object);
                // The match is on the declared type, so a field declared as List or another
                // collection is put as a plain value.
                if (f.getType().equals(ArrayList.class)) {
                    JSONArray jsonArray = new JSONArray();
                    ArrayList<?> list = (ArrayList<?>) val;
                    // A null list still yields an empty JSON array rather than null.
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            Object element = list.get(j);
                            // A null element throws here, which aborts the whole conversion and
                            // returns null.
                            Class<?> elementClass = element.getClass();
                            if (elementClass.equals(ListEntry.class)) {
                                Field[] elementFields = elementClass.getDeclaredFields();
                                JSONObject elementJson = new JSONObject();
                                for (int k = 0; k < elementFields.length; k++) {
                                    Field elementField = elementFields[k];
                                    elementField.setAccessible(true);
                                    elementJson.put(elementField.getName(), elementField.get(element));
                                }
                                jsonArray.put(elementJson);
                            } else {
                                jsonArray.put(element);
                            }
                        }
                    }
                    val = jsonArray;
                }
                // For org.json, putting a null value removes the key, so null fields are absent
                // from the output.
                jsonObj.put(key, val);
            }
            jsonString = jsonObj.toString();
        } catch (Exception e) {
            DebugLogger.logError("ObjectJsonConverter", e.getMessage(), debug);
        }
        return jsonString;
    }

    public static String debug(Object object) { return toJson(object); }
}
