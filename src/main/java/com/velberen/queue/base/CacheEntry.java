package com.velberen.queue.base;

/** What a request carries beside its content; here, the tag its traffic is counted under. */
public interface CacheEntry {
    int getTrafficStatsTag();
}
