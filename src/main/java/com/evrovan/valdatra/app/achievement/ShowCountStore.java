/*
 * Process-wide singleton that stores the subtitle choice in the CounterStore taken from
 * ServiceLocator, under the key "setting_subtitle_choose". It is created when the class loads, so
 * CounterStore must be registered before first use. getSubtitleChoice returns 0 until a value is
 * stored.
 */
package com.evrovan.valdatra.app.achievement;

import com.evrovan.valdatra.app.util.CounterStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * 展示数据的存储类
 */
public class ShowCountStore {
    private final CounterStore  prefs;
    private static final ShowCountStore instance = new ShowCountStore(); 
    public static ShowCountStore getInstance() {
        return instance;
    }
    
    private ShowCountStore(){
        prefs = ServiceLocator.getInstance().getService(CounterStore.class);
    }
    public int getSubtitleChoice() {
        return prefs.getInt("setting_subtitle_choose", 0);
    }
    public void setSubtitleChoice(int choice) {
        prefs.putInt("setting_subtitle_choose", choice);
    }
    
    
}
