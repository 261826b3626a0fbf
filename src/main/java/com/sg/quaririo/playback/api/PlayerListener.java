/*
 * Callbacks for player state changes, each given the source string; onError also receives two int
 * codes.
 */
package com.sg.quaririo.playback.api;

public interface PlayerListener {
    void onPreparing(String source);

    void onPrepared(String source);

    void onPlay(String source);

    void onPause(String source);

    void onStopped(String source);

    void onError(String source, int what, int extra);

    void onComplete(String source);
}
