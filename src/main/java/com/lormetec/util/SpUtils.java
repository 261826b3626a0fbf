/*
 * Stores and reads single values in the private "share_data" preferences file, picking the typed
 * setter or getter from the runtime type of the value or the default. Writes go through
 * EditorCompat, which prefers the asynchronous apply and falls back to the synchronous commit.
 */
package com.lormetec.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtils {

    public static void putSharedPref(Context context, String key, Object data) {
        // A null value writes nothing and leaves any stored entry in place.
        if (data != null) {
            SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (data instanceof String) {
                editor.putString(key, (String) data);
            } else if (data instanceof Integer) {
                editor.putInt(key, (Integer) data);
            } else if (data instanceof Boolean) {
                editor.putBoolean(key, (Boolean) data);
            } else if (data instanceof Float) {
                editor.putFloat(key, (Float) data);
            } else if (data instanceof Long) {
                editor.putLong(key, (Long) data);
            } else {
                // Other types are saved as their toString text, so reading them back needs a
                // String default.
                editor.putString(key, data.toString());
            }
            EditorCompat.applyOrCommit(editor);
        }
    }

    public static Object getSharedPref(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The default's type decides which getter runs, so it must match the stored type; for
        // example, an Integer default on a key saved as a String makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else {
            if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            }
            // A null or unsupported default, such as a Double, returns null.
            return null;
        }
    }

    private static class EditorCompat {
        /**
         * Looked up once when the class is initialised, and null when Editor has no public apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
            // Reached when apply is missing or its invocation threw, so the changes are still
            // written.
            editor.commit();
        }
    }
}
