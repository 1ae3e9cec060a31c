/*
 * Plays the game room sound effects from one SoundPool, held in an eagerly made singleton.
 * onCreate loads the six raw sounds once; play and stop do nothing until then or after destroy.
 * play reads the "sound_on_off" setting on each call, and a missing setting reads as false, so
 * nothing plays until it is saved as on.
 */
package com.weltelor.android.manager;

import android.media.AudioManager;
import android.media.SoundPool;

import com.weltelor.android.R;
import com.weltelor.android.WaApplication;
import com.weltelor.android.hepler.SharePreferenceHelper;

/**
 * Sound effects of the game room: 1 start, 2 move, 3 fail, 4 success, 5 countdown, 6 catch.
 * They play only while the "sound_on_off" setting is on.
 */
public class SoundManager {

    private static final int[] SOUNDS = {R.raw.sound01, R.raw.sound02, R.raw.sound03,
            R.raw.sound04, R.raw.sound05, R.raw.sound06};
    private static SoundManager INSTANCE = new SoundManager();

    private SoundPool soundPool;
    /**
     * Pool ids of the loaded sounds, by index id - 1.
     */
    private int[] soundIds = new int[SOUNDS.length];
    /**
     * Latest stream id of each sound, so stop can halt it.
     */
    private int[] streamIds = new int[SOUNDS.length];

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the sounds once; later calls return at once.
     */
    public SoundManager onCreate() {
        if (soundPool == null) {
            // Up to six streams at once, one per sound.
            soundPool = new SoundPool(SOUNDS.length, AudioManager.STREAM_MUSIC, 0);
            for (int i = 0; i < SOUNDS.length; i++) {
                soundIds[i] = soundPool.load(WaApplication.getINSTANCE(), SOUNDS[i], 1);
            }
        }
        return this;
    }

    public void play(int id) {
        if (soundPool != null
                && SharePreferenceHelper.getSharePreferenceFromBoolean(WaApplication.getINSTANCE(), "app_setting", "sound_on_off")) {
            // id is 1-based; 1 maps to index 0, and values outside 1 to 6 throw
            // ArrayIndexOutOfBoundsException. Each call overwrites that sound's stored stream id.
            streamIds[id - 1] = soundPool.play(soundIds[id - 1], 1, 1, 1, 0, 1);
        }
    }

    public void stop() {
        if (soundPool != null) {
            // Stops only the last stream started for each sound; earlier overlapping plays of the
            // same sound keep playing.
            for (int streamId : streamIds) {
                soundPool.stop(streamId);
            }
        }
    }

    public void destroy() {
        if (soundPool != null) {
            soundPool.release();
            // Cleared so a later onCreate builds and loads a fresh pool.
            soundPool = null;
        }
    }
}
