package com.velberen.queue.impl;

import com.velberen.queue.base.CacheEntry;

/** The entry every request starts with: its traffic is counted untagged. */
public class RetryPolicy implements CacheEntry {
    @Override
    public int getTrafficStatsTag() {
        return 0;
    }
}
