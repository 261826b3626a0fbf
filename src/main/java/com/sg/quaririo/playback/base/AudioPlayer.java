/*
 * Base for players that keeps a set of PlayerListener objects and fans each state change out to
 * them through the protected notify methods. The Player controls are left to subclasses. Because
 * the set is private, subclasses reach listeners only through these notify methods. A set ignores
 * a second add of the same listener, and addListener never stores null.
 */
package com.sg.quaririo.playback.base;

import com.sg.quaririo.playback.api.Player;
import com.sg.quaririo.playback.api.PlayerListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AudioPlayer implements Player {
    /**
     * CopyOnWriteArraySet lets a listener add or remove listeners during a notify loop without
     * ConcurrentModificationException; each loop walks the snapshot taken when it began.
     */
    private Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(PlayerListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeListener(PlayerListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    protected void notifyPrepared(String source) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onPrepared(source);
            }
        }
    }

    protected void notifyPreparing(String source) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onPreparing(source);
            }
        }
    }

    protected void notifyPlay(String source) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onPlay(source);
            }
        }
    }

    protected void notifyPause(String source) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onPause(source);
            }
        }
    }

    protected void notifyError(String source, int what, int extra) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onError(source, what, extra);
            }
        }
    }

    protected void notifyStopped(String source) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onStopped(source);
            }
        }
    }

    protected void notifyComplete(String source) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onComplete(source);
            }
        }
    }
}
