/*
 * Opens a screen by looking up a path string in a static map of path to activity class name, then
 * building an explicit Intent for that class by reflection. Routers must be merged in through
 * register before any go call, because a path with no entry starts nothing. The Uri overloads turn
 * the Uri's path into the lookup key and pack its query parameters into a Bundle. Every overload
 * ends in the five-argument go, which attaches the Bundle, picks startActivityForResult or
 * startActivity, and may set a slide transition.
 */
package com.lormetec.apt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.lormetec.apt.router.IRouter;
import com.lormetec.controllib.R;
import com.lormetec.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TRouter {

    private static final String TAG = "TRouter";

    /**
     * One map shared by all callers and never cleared here; a later router that maps the same path
     * replaces the earlier class name.
     */
    private static Map<String, String> mRouterMap = new HashMap<>();

    public static void register(IRouter router) {
        if (router != null) {
            Log.i(TAG, "register router = " + router.getClass().getName());
            mRouterMap.putAll(router.getUrlPageMap());
        }
    }

    public static String getClassNameWithPath(String url) {
        // Returns null when the path was never registered.
        return mRouterMap.get(url);
    }

    public static void go(Context context, Uri uri) {
        // Uri overloads default to requestCode 0 (plain startActivity) and no transition
        // animation.
        go(context, uri, 0, false);
    }

    public static void go(Context context, Uri uri, int requestCode) {
        go(context, uri, requestCode, false);
    }

    public static void go(Context context, Uri uri, int requestCode, boolean allowAnimation) {
        String url = null;
        if (uri != null) {
            url = uri.getPath();
            // query parameters are passed on to the target page as a map
            Set<String> set = uri.getQueryParameterNames();
            Bundle bundle = null;
            // When there are no query parameters the Bundle stays null, so the Intent gets no
            // extras.
            if (set != null && set.size() > 0) {
                Iterator<String> iterator = set.iterator();
                bundle = new Bundle();
                HashMap<String, Object> map = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, uri.getQueryParameter(key));
                }

                // The target activity reads the HashMap<String, Object> of string values back from
                // its extras under this key.
                bundle.putSerializable(ROUTER_PARAMETERS, map);
            }
            go(context, url, bundle, requestCode, allowAnimation);
        }
    }
    /**
     * A null context does nothing. A null or empty path falls back to the "home" entry.
     */
    public static void go(Context context, String url, Bundle bundle, int requestCode, boolean allowAnimation) {
        if (context != null) {
            if (url == null || url.length() == 0) {
                url = "home";
            }
            String className = mRouterMap.get(url);
            // The message string is only built when debug logging is on.
            Logger2.d(TAG,Logger2.DEBUG? "map.size = " + mRouterMap.size() + ", className = " + className:"");
            Intent intent = null;
            if (className != null) {
                // If the class cannot be loaded the exception is swallowed, intent stays null and
                // nothing is started.
                try {
                    intent = new Intent(context, Class.forName(className));
                } catch (ClassNotFoundException e) {

                }
            }
            if (intent != null) {
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // A result is requested only for a nonzero requestCode and a FragmentActivity
                // context; any other context, such as an Application, gets a plain startActivity
                // and no result.
                if (requestCode != 0 && context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                // The transition override comes after the start call and only applies when the
                // context is a FragmentActivity.
                if (allowAnimation && context instanceof FragmentActivity) {
                    ((FragmentActivity) context).overridePendingTransition(com.lormetec.controllib.R.anim.control_zt_anim_slide_in_right,
                            com.lormetec.controllib.R.anim.control_zt_anim_slide_out_left);
                }
            }

        }
    }

    public static void go(Context context, String url) {
        // String overloads without an explicit flag default to animating, unlike the Uri
        // overloads.
        go(context, url, null, 0, true);
    }

    public static void go(Context context, String url, boolean allowAnimation) {
        go(context, url, null, 0, allowAnimation);
    }

    public static void go(Context context, String url, int requestCode) {
        go(context, url, null, requestCode, true);
    }

    public static void go(Context context, String url, int requestCode, boolean allowAnimation) {
        go(context, url, null, requestCode, allowAnimation);
    }

    public static void go(Context context, String url, Bundle bundle) {
        go(context, url, bundle, 0, true);
    }

    public static void go(Context context, String url, Bundle bundle, boolean allowAnimation) {
        go(context, url, bundle, 0, allowAnimation);
    }

    /**
     * Extras key under which query parameters from a Uri reach the target page.
     */
    public final static String ROUTER_PARAMETERS = "router_parameters";
}
