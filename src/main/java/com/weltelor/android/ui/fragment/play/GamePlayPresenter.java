/*
 * Fetches the data for a game room and pushes the results into an IGamePlayView. gameEntry and
 * refreshCatchList both call "catch/entry" with the login token and room code. gameEntry runs the
 * full room setup, and refreshCatchList only swaps the DollPlay and rebuilds the bottom layout.
 * refreshWatchList fetches the viewers along with a total count. Only a failed entry closes the
 * room; the other failures are left to the base subscriber.
 */
package com.weltelor.android.ui.fragment.play;

import android.view.View;

import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.WaApplication;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.bean.User;
import com.weltelor.android.hepler.SharePreferenceHelper;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.ParseJsonUtils;

import java.util.List;

public class GamePlayPresenter {
    /**
     * Receives every result this presenter produces.
     */
    private IGamePlayView mIGamePlayView;

    public GamePlayPresenter(IGamePlayView playView) {
        mIGamePlayView = playView;
    }

    public void refreshWatchList(String roomCode) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                // The count comes from the response's total_count field, not from the size of the
                // parsed list.
                int totalCount = netMessage.total_count;
                List<User> datas = ParseJsonUtils.jsonToList(netMessage.data, User.class);
                mIGamePlayView.refreshWatchList(datas, totalCount);
            }

            @Override
            public void onError(Throwable t) {
                // The view is not told about a failed watch list.
                super.onError(t);
            }
        };
        WaApiManager.getInstance().sendRequest("catch/watch_list", loginSubscriber,
                HttpData.getWatchListData(roomCode));
    }

    public void gameEntry(final String roomCode) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                DollPlay dollPlay = ParseJsonUtils.getObjectFromJson(netMessage.data, DollPlay.class);
                // If the data does not parse to an object, none of the view calls below happen.
                if (dollPlay != null) {
                    mIGamePlayView.setDollPlay(dollPlay);
                    mIGamePlayView.setEntryData(dollPlay);
                    mIGamePlayView.setCatchTimeOut(dollPlay.getPower_timeout());
                    // Cost is shown with an "X " prefix, e.g. 10 becomes "X 10".
                    mIGamePlayView.setCost("X " + dollPlay.getCost());
                    mIGamePlayView.setMyAccount(dollPlay.getMy_account());

                    // The account is written into the cached user before saving, so the copy saved
                    // under "app_info"/"user_info" holds the new balance.
                    RunTimeInfo.getInstance().getUserInfo().setAccount(dollPlay.getMy_account());
                    SharePreferenceHelper.saveSharePreferenceFromString(WaApplication.getINSTANCE(),
                            "app_info", "user_info", RunTimeInfo.getInstance().getUserInfo().toString());
                    RunTimeInfo.getInstance().refresh();

                    /*房间当前状态
                     0：房间准备/空闲状态， 1：房间有人占用状态*/
                    switch (dollPlay.getStatus()) {
                        // Free room: play can start and the occupant panel is hidden.
                        case 0:
                            mIGamePlayView.changeRoomStatus(PlayGameStatus.GAME_START);
                            mIGamePlayView.setPlayingUserLayoutVisibility(View.GONE);
                            break;
                        // Occupied room: wait, and show who is playing.
                        case 1:
                            mIGamePlayView.changeRoomStatus(PlayGameStatus.GAME_WAIT);
                            mIGamePlayView.setPlayingUserLayoutVisibility(View.VISIBLE);
                            mIGamePlayView.setPlayingUserData(dollPlay.getPlaying_user());
                            break;
                        // Any other status leaves the room state alone, but the bottom layout and
                        // video still start.
                        default:
                            break;
                    }
                    mIGamePlayView.initGameBottomLayout();
                    mIGamePlayView.playVideo();
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Entry is required to stay, so its failure closes the room.
                mIGamePlayView.closeRoom();
            }
        };
        WaApiManager.getInstance().sendRequest("catch/entry", loginSubscriber,
                HttpData.getCatchData(RunTimeInfo.getInstance().getLoginToken(), roomCode));
    }

    /**
     * Same endpoint as gameEntry, but account, room status and video are left as they are.
     */
    public void refreshCatchList(String roomCode) {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                DollPlay dollPlay = ParseJsonUtils.getObjectFromJson(netMessage.data, DollPlay.class);
                mIGamePlayView.setDollPlay(dollPlay);
                mIGamePlayView.initGameBottomLayout();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        WaApiManager.getInstance().sendRequest("catch/entry", loginSubscriber,
                HttpData.getCatchData(RunTimeInfo.getInstance().getLoginToken(), roomCode));
    }
}
