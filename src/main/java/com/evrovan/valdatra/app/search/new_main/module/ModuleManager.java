/*
 * Connects card modules to named containers and shows their views. Containers are kept in
 * insertion order and factories by module key. renderAll builds every card that has both,
 * updateAll passes on a new intent, and onContent rebuilds one card when its module calls refresh.
 * The views map remembers the view last shown for each key, so an unchanged view is not added
 * again.
 */
package com.evrovan.valdatra.app.search.new_main.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleManager implements CardCallback {
    private Map<String, CardFactory> factories = new HashMap<String, CardFactory>();
    private Map<String, View> views = new HashMap<String, View>();
    private Map<String, ViewGroup> containers = new LinkedHashMap<String, ViewGroup>();
    private Context context;
    private Intent intent;

    public ModuleManager(Context context) {
        this.context = context;
    }

    public void putContainer(String name, ViewGroup container) {
        containers.put(name, container);
    }

    public void clearContainers() {
        containers.clear();
    }

    /**
     * Registering makes this manager the module's listener; a later module with the same key
     * replaces the earlier one.
     */
    public void register(BaseModule module) {
        module.setListener(this);
        factories.put(module.getKey(), module);
    }

    public void renderAll(Intent intent) {
        this.intent = intent;
        // Keys with a container but no factory are skipped, and factories without a container are
        // never rendered.
        for (String key : containers.keySet()) {
            CardFactory factory = factories.get(key);
            if (factory != null) {
                try {
                    View view = factory.createView(context, intent, null, null);
                    showView(key, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateAll(Intent intent, boolean force) {
        this.intent = intent;
        for (String key : containers.keySet()) {
            CardFactory factory = factories.get(key);
            if (factory != null) {
                // 类型为1的卡片只在强制更新时处理
                if (force || factory.getType() != 1)
                    factory.onIntent(context, intent);
            }
        }
    }

    private void showView(String name, View view) {
        try {
            ViewGroup container = containers.get(name);
            View lastView = views.get(name);
            // A null view hides the container and drops the cached view; a missing container
            // throws, and the error is logged.
            if (view == null) {
                container.setVisibility(View.GONE);
                if (lastView != null && views.containsKey(name))
                    views.remove(name);
            } else {
                // Only a different view replaces the container's children, so a factory that
                // returns the same view just keeps it visible.
                if (lastView != view) {
                    container.removeAllViews();
                    container.addView(view);
                    views.put(name, view);
                }
                container.setVisibility(View.VISIBLE);
            }
            container.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onContent(String key) {
        CardFactory factory = factories.get(key);
        if (factory != null) {
            ViewGroup container = containers.get(key);
            View view = views.get(key);
            try {
                // The previous view and the container are passed back so the factory can reuse
                // them; the intent is the one from the last renderAll or updateAll, and is null if
                // neither has run.
                View nextView = factory.createView(context, intent, view, container);
                showView(key, nextView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
