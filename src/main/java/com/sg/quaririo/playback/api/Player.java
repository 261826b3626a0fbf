/*
 * Contract for a player of a single source identified by a String; seekTo takes milliseconds, and
 * prepareAt also takes a start position.
 */
package com.sg.quaririo.playback.api;

public interface Player {
    void play();

    void pause();

    void stop();

    boolean isPlaying();

    void seekTo(int msec);

    int getPosition();

    int getDuration();

    String getSource();

    void prepare(String source);

    void prepareAt(String source, int startPosition);
}
