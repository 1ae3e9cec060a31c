/*
 * Plays looping background music while the "bgm_on_off" setting is true, following the lifecycle
 * calls its caller forwards. onCreate creates the player, onResume and onPause start and pause it,
 * and onDestroy releases it.
 */
package com.weltelor.android.manager;

import android.media.MediaPlayer;

import com.weltelor.android.R;
import com.weltelor.android.WaApplication;
import com.weltelor.android.hepler.SharePreferenceHelper;

public class BGMManager {


    private static BGMManager INSTANCE = new BGMManager();
    private MediaPlayer backGroundPlay;

    private BGMManager() {
    }

    public static BGMManager getInstance() {
        return INSTANCE;
    }


    public void onCreate(){
        // The setting is read fresh on each call. If music is off at onCreate, the player stays
        // null and later onResume calls do nothing.
        if(SharePreferenceHelper.getSharePreferenceFromBoolean(WaApplication.getINSTANCE(),"app_setting","bgm_on_off")){
            backGroundPlay = MediaPlayer.create(WaApplication.getINSTANCE(), R.raw.bgm01);
            backGroundPlay.start();
            backGroundPlay.setLooping(true);
        }
    }

    public void onResume(){
        if(SharePreferenceHelper.getSharePreferenceFromBoolean(WaApplication.getINSTANCE(),"app_setting","bgm_on_off")){
            if(backGroundPlay != null){
                backGroundPlay.start();
            }
        }
    }

    public void onPause(){
        if(SharePreferenceHelper.getSharePreferenceFromBoolean(WaApplication.getINSTANCE(),"app_setting","bgm_on_off")){
            if(backGroundPlay != null){
                backGroundPlay.pause();
            }
        }
    }

    public void onDestroy(){
        // Ignores the setting, so any player that was created gets released. Setting it to null
        // makes onResume and onPause do nothing until onCreate runs again.
        if(backGroundPlay != null){
            backGroundPlay.stop();
            backGroundPlay.reset();
            backGroundPlay.release();
            backGroundPlay = null;
        }
    }
}
