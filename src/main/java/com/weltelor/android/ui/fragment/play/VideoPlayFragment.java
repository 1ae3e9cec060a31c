/*
 * Hosts a live-stream player for the play screen. bindView sizes the root and video views, may
 * request storage write permission, creates and configures a TXLivePlayer, and then has the host
 * GamePlayActivity's game fragment send its entry request. playVideo starts a stream with this
 * fragment as listener, stopping any running playback first, and stopPlay detaches the listener
 * and stops. The lifecycle callbacks forward resume and pause to the video view. onDestroy
 * releases both the player and the view, so a later playVideo finds no player and finishes the
 * activity. Play events are only logged.
 */
package com.weltelor.android.ui.fragment.play;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltelor.android.R;
import com.weltelor.android.WaApplication;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.hepler.GlideLoader;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.utils.ScreenUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayFragment extends BaseFragment implements ITXLivePlayListener
{

    private static final String TAG = VideoPlayFragment.class.getSimpleName();
    /**
     * Copied from GamePlayFragment's static field when this instance is created, so later changes
     * to that field are not seen here.
     */
    private String mPlayUrlPositive = GamePlayFragment.mPlayUrlPositive;

    /**
     * 视频播放器
     */
    private TXCloudVideoView mPlayerView;
    /**
     * 视频播放的类
     */
    private TXLivePlayer     mLivePlayer;

    @Override
    public int setLayoutId()
    {
        return R.layout.fragment_video_play;
    }

    @Override
    public void bindView(View view)
    {
        // The cast requires the parent container to be a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Root view height is the screen height minus 100dp converted to pixels, e.g. 1920px
        // screen at density 3 gives 1920 - 300 = 1620px.
        layoutParams.height = ScreenUtils.getScreenHeight(mBaseActivity) - ScreenUtils.dip2px(mBaseActivity, 100);
        view.setLayoutParams(layoutParams);
        // The result is ignored, so binding goes on even while the permission dialog is still
        // pending.
        checkPublishPermission();
        ImageView videoLoading = (ImageView) view.findViewById(R.id.video_loading);
        GlideLoader.displayImage(mBaseActivity,videoLoading,R.drawable.default_05);
        mPlayerView = (TXCloudVideoView) view.findViewById(R.id.video_view);
        mPlayerView.disableLog(true);
        //强制设置视频显示比例3：4
        mPlayerView.getLayoutParams().height = ScreenUtils.getScreenWidth(mBaseActivity)*4/3;
        // An existing player is reused when the view is bound again; only onDestroy clears it.
        if (mLivePlayer == null)
        {
            mLivePlayer = new TXLivePlayer(mBaseActivity);
        }
        mLivePlayer.setPlayerView(mPlayerView);
        mLivePlayer.setAutoPlay(true);
        mLivePlayer.enableHardwareDecode(true); //优先使用硬解
        mLivePlayer.setRenderMode(0);
        //执行发送进入房间的请求
        if (mBaseActivity != null && !mBaseActivity.isDestroyed())
        {
            ((GamePlayActivity) mBaseActivity).getGamePlayFragment().sendRequestForEntry();
        }
    }

    /**
     * Returns true below Android 6 or when write permission is already held. Otherwise it asks the
     * activity for it with request code 100 and returns false; the answer arrives later through
     * the activity's permission-result callback.
     */
    private boolean checkPublishPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat
                    .checkSelfPermission(mBaseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0)
            {
                ActivityCompat
                        .requestPermissions(mBaseActivity, permissions.toArray(new String[0]),
                                            100);
                return false;
            }
        }
        return true;
    }

    /**
     * 开始播放
     */
    public void playVideo(String path)
    {
        // The player is null only before bindView or after onDestroy, so reaching this branch
        // means the screen can no longer play and is closed.
        if (mLivePlayer == null)
        {
            Toast.makeText(WaApplication.getINSTANCE(), "出现异常，请重新启动应用程序", Toast.LENGTH_SHORT)
                 .show();
            mBaseActivity.finish();
        }
        else
        {
            Log.v("path = ",path);
            // An active stream is stopped first, so a new path replaces the old one instead of
            // running alongside it.
            if (mLivePlayer.isPlaying())
            {
                stopPlay();
            }
            // The view and listener are set again because stopPlay clears the listener and the
            // player may have been rebound.
            mLivePlayer.setPlayerView(mPlayerView);
            mLivePlayer.setPlayListener(this);
            mLivePlayer.startPlay(path, 5);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay()
    {
        if (mLivePlayer != null)
        {
            // The listener is removed before stopping, so no events reach this fragment while the
            // player is torn down.
            mLivePlayer.stopRecord();
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mPlayerView != null)
        {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mPlayerView != null)
        {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mLivePlayer != null)
        {
            mLivePlayer.stopPlay(true);
            // Nulling the player is how playVideo detects that the fragment is destroyed.
            mLivePlayer = null;
        }
        if (mPlayerView != null)
        {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param)
    {
        // Each known code only writes a log line; -2301 and 2006 share the disconnect message, and
        // any other code is ignored.
        if (event == 2004)
        {
            Log.d(TAG, "PLAY_EVT_PLAY_BEGIN");
        }
        else if (event == 2005)
        {
            Log.d(TAG, "PLAY_EVT_PLAY_PROGRESS");
        }
        else if (event == -2301 || event == 2006)
        {
            Log.d(TAG, "PLAY_ERR_NET_DISCONNECT");
        }
        else if (event == 2007)
        {
            Log.d(TAG, "PLAY_EVT_PLAY_LOADING");
        }
        else if (event == 2003)
        {
            Log.d(TAG, "PLAY_EVT_RCV_FIRST_I_FRAME");
        }
        else if (event == 2009)
        {
            Log.d(TAG, "PLAY_EVT_CHANGE_RESOLUTION");
        }
    }

    /**
     * Network status reports are received but not used.
     */
    @Override
    public void onNetStatus(Bundle status)
    {

    }
}
