/*
 * Plays one audio source at a time through a MediaPlayer, moving an int state from 0 to 4 and
 * reporting each transition through AudioPlayer's notify methods. prepareAt stores the source and
 * calls seekTo, which sets the data source and starts asynchronous preparation; the prepared
 * callback then starts playback and applies the requested position. Failure, completion and stop
 * each discard the MediaPlayer through resetPlayer, which builds a fresh one in state 0. Calls
 * that do not fit the current state are ignored or reported as errors.
 */
package com.sg.quaririo.playback;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sg.quaririo.playback.base.AudioPlayer;

import java.io.IOException;

public class BasePlayer extends AudioPlayer {
    private MediaPlayer player;
    private String source;
    private int state; // 0:free, 1:initialized, 2: preparing, 3:prepared, 4:started,
    /**
     * Position to seek to once playback has started; -1 means none. seekTo clamps negatives to 0,
     * so only resetPlayer and applyPendingSeek set -1.
     */
    private int pendingSeek;
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if(state!=1&&state!=2){
                handleError(0,0);
                return;
            }
            state=3;
            notifyPrepared(source);
            // Preparation leads straight into playback, so state 3 lasts only until startPlayback
            // moves it to 4.
            startPlayback();

        }
    };
    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // In state 4 this applies a position queued meanwhile, and does nothing once
            // pendingSeek is -1.
            if(state==3){
                startPlayback();
            }else if(state==4){
                applyPendingSeek();
            }else{
                handleError(0,0);
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            handleError(what,extra);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is discarded on completion, so replaying needs a new prepare.
            reloadSource();
        }
    };
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    public BasePlayer(){
        resetPlayer();
    }

    @Override
    public void prepare(String srcPath) {
        prepareAt(srcPath,0);
    }

    @Override
    public void prepareAt(String srcPath, int position) {

        // source survives resetPlayer, so any earlier source, even one already stopped, triggers a
        // reset and a stopped notice before the switch.
        if(!TextUtils.isEmpty(source)){
            String oldSrc=source;
            resetPlayer();
            notifyStopped(oldSrc);//source's changed--stopped
        }
        source=srcPath;
        // prepareAt(path, 5000) sets pendingSeek to 5000 and moves state 0 to 1 to 2; once
        // prepared, startPlayback reaches 4 and seeks to 5000.
        seekTo(position);
    }

    @Override
    public void pause() {
        if(state!=4){
            return;
        }
        try{
            if(player.isPlaying()){
                player.pause();
                notifyPause(source);//paused
            }
        }catch (IllegalStateException e){
            handleError(0,0);
        }
    }

    @Override
    public void stop() {
        // State 0 has nothing to stop, so no stopped notice is sent.
        if(!(state==4||state==3||state==2||state==1)){
            return;
        }
        String oldSrc=source;
        resetPlayer();
        notifyStopped(oldSrc);
    }

    @Override
    public void play() {
        // Acts only at state 4: resumes if not already playing.
        if(state!=4){
            return;
        }
        try{
            if(!player.isPlaying()){
                player.start();
                notifyStarted();
            }
        }catch (IllegalStateException e){
            handleError(0,0);
        }
    }

    @Override
    public void seekTo(int position) {
        // In states 2 and 3 only pendingSeek changes; startPlayback applies it after the start.
        pendingSeek = position < 0 ? 0 : position;
        if (TextUtils.isEmpty(source)) {
            handleError(0, 0);
            return;
        }
        if (state == 0) {
            try {
                player.setDataSource(source);
            } catch (IOException e) {
                e.printStackTrace();
                handleError(0, 0);
                return;
            }
            state= 1;
        }
        if(state==1){
            state=2;
            notifyPreparing(source);//start preparing
            player.prepareAsync();
        }else if(state==4){
            applyPendingSeek();//already started, only the position needs to be applied
        }
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public int getDuration() {
        return state==3||state==4?player.getDuration():-1;
    }

    @Override
    public int getPosition() {
        // Only the preparing state 2 returns -1.
        return state==3||state==4||state==1||state==0?player.getCurrentPosition():-1;
    }

    @Override
    public boolean isPlaying() {
        boolean playing=false;
        if(state==2){
            playing= false;
        }else{
            try{
                playing= player.isPlaying();
            }catch (IllegalStateException e){
                e.printStackTrace();
                handleError(0,0);
                playing=false;
            }
        }

        return  playing;

    }

    /**
     * Internal failures pass 0,0 and MediaPlayer errors their own codes; the source is read before
     * the reset so the notice names it.
     */
    private void handleError(int what,int extra) {
        String oldSrc=source;
        resetPlayer();
        notifyError(oldSrc,what,extra);

    }

    private void notifyStarted() {
        notifyPlay(source);
    }

    private void applyPendingSeek(){
        if (state!=4){
            handleError(0,0);
            return;
        }
        // pendingSeek is cleared before seeking so the seek-complete callback, which calls back
        // here, does not seek again.
        if (pendingSeek>=0){
            int cursor=pendingSeek;
            pendingSeek=-1;
            player.seekTo(cursor);
        }else if (!player.isPlaying()){
        }
    }

    private void startPlayback() {
        if(state==3){
            // State becomes 4 before start so applyPendingSeek passes its state check.
            state=4;
            try{
                player.start();
                notifyStarted();
            }catch (IllegalStateException e){
                e.printStackTrace();
                handleError(0,0);
                return;
            }
            applyPendingSeek();
        }else{
            handleError(0,0);
        }
    }
    /**
     * Listeners are detached first so late callbacks from the old player cannot reach this object;
     * reset and release failures are only logged.
     */
    private void resetPlayer(){
        if(player!=null){
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnCompletionListener(null);
            player.setOnInfoListener(null);
            player.setOnSeekCompleteListener(null);
            try {
                player.reset();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                player.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        player=new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
        player.setOnInfoListener(infoListener);
        player.setOnSeekCompleteListener(seekListener);
        state=0;
        pendingSeek=-1;
    }

    private void reloadSource() {
        String oldSrc=source;
        resetPlayer();
        notifyComplete(oldSrc);
    }
}
