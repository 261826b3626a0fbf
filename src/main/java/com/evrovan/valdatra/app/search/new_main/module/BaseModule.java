/*
 * Base for card modules that a ModuleManager renders. It supplies a task scheduler, a no-op intent
 * hook and an empty view, and lets a module ask for its card to be redrawn through refresh.
 */
package com.evrovan.valdatra.app.search.new_main.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;

abstract public class BaseModule implements CardFactory {
    protected Context context;
    protected TaskExecutor scheduler;
    protected CardCallback listener;

    public BaseModule(Context context) {
        this.context = context;
        scheduler = ServiceLocator.getInstance().getService(TaskExecutor.class);
    }

    /**
     * The key must match a container name in ModuleManager for the card to be shown.
     */
    public abstract String getKey();

    @Override
    public void onIntent(Context context, Intent intent) {
    }

    @Override
    public View createView(Context context, Intent intent, View convertView, final ViewGroup container) {
        // A null view makes ModuleManager hide this module's container.
        return null;
    }

    /**
     * 通过调度器通知监听者刷新本模块
     */
    public void refresh() {
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so a module refreshed before it is
                // registered sends nothing.
                if (listener != null)
                    listener.onContent(getKey());
            }
        }, 0);
    }

    public void setListener(CardCallback listener) {
        this.listener = listener;
    }
}
