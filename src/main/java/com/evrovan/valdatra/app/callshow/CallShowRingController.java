/*
 * Plays a short asset clip, chosen by a keyword in the caller's display text, while the phone
 * rings, and adjusts volumes around it: the ring is turned down a few steps and the music stream
 * is turned up. playAudioAfterDelay finds the clip path and posts a task to TaskExecutor. That
 * task opens the asset and calls playDescriptor, which lowers the ring, raises music and starts
 * MarkAudioPlayer, restoring both volumes when playback completes. stopAudio can run at any point:
 * it sets playCancelled, cancels the pending task, stops the player and writes back the saved
 * volumes. playDescriptor and stopAudio lock on the same instance, so the cancel check and the
 * saving of volumes never interleave with a stop.
 */
package com.evrovan.valdatra.app.callshow;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.app.mark.MarkAudioPlayer;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallShowRingController {
    // if volumes need rolling back
    private int savedRingVolume = 0;
    /**
     * -1 means no music level has been saved; stopAudio writes this back only when it is 0 or
     * more.
     */
    private int savedMusicVolume = -1;
    // set by stopAudio so a task already running does not go on to play
    private volatile boolean playCancelled = false;

    private AudioManager audioManager;
    private MarkAudioPlayer markAudioPlayer;
    // if ring mode allows volume adjustment
    private boolean ringAdjustable = true;
    /**
     * List order decides the match: findAudioPath takes the first keyword here that the display
     * text contains, even if the text holds several.
     */
    private static ArrayList<String> harassKeywords = new ArrayList<String>();
    // mark keyword -> audio file
    private static Map<String, String> audioFileByKeyword;

    /**
     * Asset folder joined in front of the file name, e.g. "markaudio/express.mp3".
     */
    private static final String labelAudio = "markaudio";

    /**
     * Kept so stopAudio can cancel the task before it runs; the task clears it after playing only
     * if it is still the current one, so a newer task posted meanwhile is not lost.
     */
    private Runnable pendingPlayTask;

    static{
        harassKeywords.add("骚扰电话");
        harassKeywords.add("推销");
        harassKeywords.add("房产中介");
        harassKeywords.add("快递");
        harassKeywords.add("外卖");
        audioFileByKeyword = new HashMap<String, String>();
        audioFileByKeyword.put("骚扰电话", "fraud.mp3");
        audioFileByKeyword.put("推销", "advitisment.mp3");
        audioFileByKeyword.put("房产中介", "realestate.mp3");
        audioFileByKeyword.put("快递", "express.mp3");
        audioFileByKeyword.put("外卖", "food.mp3");
    }

    /**
     * The audio service comes from the context held by ServiceLocator, so that context must be set
     * before this is constructed.
     */
    public CallShowRingController(){
        audioManager = (AudioManager) ServiceLocator.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        markAudioPlayer = new MarkAudioPlayer();
    }

    /**
     * True when findAudioPath yields a path, i.e. the text contains one of the keywords and that
     * keyword has a mapped file.
     */
    public static boolean hasAudioFor(String number){
        return !TextUtils.isEmpty(findAudioPath(number));
    }

    /**
     * Both flags are reset before scheduling, so a stop from an earlier call does not block this
     * one; when no keyword matches nothing is posted and pendingPlayTask keeps its old value.
     */
    public void playAudioAfterDelay(final String number, long delayInMs){
        SharedPrefs.getInstance().putBoolean("is_mark_audio_played", false);
        playCancelled = false;
        final String path = findAudioPath(number);
        if (!TextUtils.isEmpty(path)) {
            pendingPlayTask = new Runnable() {
                public void run() {
                    try {
                        // Any failure to open or play is printed and swallowed; if the asset
                        // cannot be opened, playDescriptor never runs and volumes stay untouched.
                        AssetFileDescriptor afd = ServiceLocator.getInstance().getContext().getAssets().openFd(path);
                        playDescriptor(afd);
                        if(this == pendingPlayTask){
                            pendingPlayTask = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            TaskExecutor.getInstance().postDelayed(pendingPlayTask, delayInMs);
        }
    }

    /**
     * Returns null for empty text, for no keyword match, or for a matched keyword with no file;
     * e.g. text containing "快递" gives "markaudio/express.mp3".
     */
    private static String findAudioPath(String number){
        String audioFile = null;
        if (!TextUtils.isEmpty(number)) {
            for (String keyword : harassKeywords) {
                if (number.contains(keyword)) {
                    audioFile = audioFileByKeyword.get(keyword);
                    if (TextUtils.isEmpty(audioFile)) {
                        return null;
                    }
                    audioFile = String.format("%s/%s", labelAudio, audioFile);
                    break;
                }
            }
        }
        return audioFile;
    }

    /**
     * lowerRingVolume runs before the lock is taken, so its sleeps of up to 900 ms do not hold up
     * stopAudio.
     */
    private void playDescriptor(AssetFileDescriptor afd) throws IllegalStateException, IOException, InterruptedException{
        int ringVolume = lowerRingVolume();

        synchronized (this) {
            // A stop arrived while the ring was being lowered; this level is not yet in
            // savedRingVolume, so it is put back here rather than by stopAudio.
            if (playCancelled) {
                if (ringVolume != 0) {
                    setRingVolume(ringVolume);
                }
                return;
            }
            // zero means the ring is silent, nothing to do
            if (ringVolume != 0) {
                // Recorded so stopAudio can restore the ring if playback is cut short.
                savedRingVolume = ringVolume;

                // ringAdjustable is false in silent or vibrate mode or when there is no default
                // ringtone, and then nothing is played.
                if (ringAdjustable) {
                    // The old music level is saved before raising, so both stopAudio and the
                    // completion listener can restore it.
                    final int musicVolume = savedMusicVolume = raiseMusicVolume(ringVolume);
                    // Set by IncomingCallListener when the screen turns off during ringing; the
                    // clip is skipped, but the raised music level stays until stopAudio restores
                    // the saved one.
                    if (isUserMutesRing()) {
                        return;
                    }
                    final int restoreVolume = ringVolume;
                    // On completion, marks the clip as played and restores the ring and music
                    // levels captured above.
                    markAudioPlayer.play(afd, new MarkAudioPlayer.OnPlayCompleteListener() {
                        @Override
                        public void onPlayComplete() {
                            SharedPrefs.getInstance().putBoolean("is_mark_audio_played", true);
                            restoreVolumes(restoreVolume, musicVolume);
                        }
                    });
                }
            }
        }
    }

    /**
     * Defaults to false when the preference was never written.
     */
    public static boolean isUserMutesRing() {
		return SharedPrefs.getInstance().getBoolean("is_user_mute_the_ring", false);
	}

	public static void setUserMutesRing(boolean b) {
		SharedPrefs.getInstance().putBoolean("is_user_mute_the_ring", b);
	}

	// returns the original ring volume, 0 if the ring is silent
	private int lowerRingVolume() throws InterruptedException{
        int ringMode = audioManager.getRingerMode();
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // A ring already at 0 is left as it is; returning 0 tells playDescriptor the ring is
        // silent.
        if (ringVolume == 0) {
        } else if (ringMode == AudioManager.RINGER_MODE_SILENT || ringMode == AudioManager.RINGER_MODE_VIBRATE){
            // we aim to stay mum in such modes
            ringAdjustable = false;
        } else {
            Uri ringUrl = RingtoneManager.getActualDefaultRingtoneUri(ServiceLocator.getInstance().getContext(),
                    RingtoneManager.TYPE_RINGTONE);
           
            if (ringUrl == null) {
                // no default ringtone set
                ringAdjustable = false;
                // Returns without lowering, and playDescriptor will not play since ringAdjustable
                // is now false.
                return ringVolume;
            }
            
            // lower the ring at most three steps, never down to zero
            int stepCount = 3;
            // Example: ring at 5 is set to 4, 3, then 2; ring at 2 is set only to 1; the loop
            // stops before 0.
            for (int volume = ringVolume - 1; volume > 0 && stepCount > 0; volume--, stepCount--) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
                // wait for system volume setting transition before another setting
                Thread.sleep(300);
           }
        }
        return ringVolume;
    }

    /**
     * New music level is min(max, ring fraction × music max × 1.5), truncated; e.g. ring 4 of 7
     * and music max 15 gives 4/7 × 15 × 1.5 ≈ 12.86, so 12. The music stream is unmuted first, and
     * the old level is returned.
     */
    private int raiseMusicVolume(int ringVolume) {
        int oldMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        double ringVolumePercentage = (double)ringVolume/audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int newMusicVolume = Math.min(maxVolume, (int)(ringVolumePercentage * maxVolume * 1.5));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newMusicVolume, 0);

        return oldMusicVolume;
    }

    private void setRingVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
    }

    private void setMusicVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void restoreVolumes(int ringVolume, int musicVolume) {
        setRingVolume(ringVolume);
        setMusicVolume(musicVolume);
    }

    /**
     * Cancels a pending clip, stops playback and restores the saved volumes. A saved ring level of 0
     * is treated as never saved and left alone.
     */
    public synchronized void stopAudio() {
        // Set inside the lock, so a task that has not yet entered playDescriptor's locked block
        // sees it and backs out.
        playCancelled = true;
        if (pendingPlayTask != null) {
            TaskExecutor.getInstance().cancel(pendingPlayTask);
            pendingPlayTask = null;
        }
        if (markAudioPlayer != null) {
            if (markAudioPlayer.isPlaying()) {
                SharedPrefs.getInstance().putBoolean("is_mark_audio_played", true);
            }
            markAudioPlayer.stopAndReset();
        }

        if (savedRingVolume != 0) {
            setRingVolume(savedRingVolume);
        }

        // -1 means no music level was saved.
        if (savedMusicVolume >= 0) {
            setMusicVolume(savedMusicVolume);
        }
    }
}
