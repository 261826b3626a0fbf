/*
 * Contract for a card provider: a type that decides how updates are handled, a hook for new
 * intents, and a method that builds or reuses the card's view.
 */
package com.evrovan.valdatra.app.search.new_main.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public interface CardFactory {
    /**
     * @return 卡片类型
     */
    int getType();

    /**
     * 当intent发生变化时则执行此方法，统一处理
     */
    void onIntent(Context context, Intent intent);

    /**
     * 返回显示的具体内容View
     *
     * @param view    本次更新前View
     */
    View createView(Context context, Intent intent, View view, ViewGroup container);
}
