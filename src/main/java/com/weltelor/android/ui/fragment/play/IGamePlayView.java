/*
 * The screen contract a game room implements so that GamePlayPresenter can drive it. It covers
 * setting room and doll data, showing room status and the current player, the watch list, timers,
 * payment and error dialogs, and closing the room.
 */
package com.weltelor.android.ui.fragment.play;

import com.weltelor.android.bean.DollParam;
import com.weltelor.android.bean.DollPlay;
import com.weltelor.android.bean.User;

import java.util.List;

public interface IGamePlayView {

    void setPlayingUserData(User user);

    /**
     * The presenter passes View.GONE or View.VISIBLE.
     */
    void setPlayingUserLayoutVisibility(int visibility);

    void setDollPlay(DollPlay dollPlay);

    String getRoomId();

    /**
     * totalCount is the server's total, given separately from the list.
     */
    void refreshWatchList(List<User> datas, int totalCount);

    void changeRoomStatus(PlayGameStatus status);

    void playVideo();

    void setEntryData(DollPlay dollPlay);

    void setCatchTimeOut(int timeOut);

    void setMyAccount(String account);

    /**
     * Receives text already formatted, e.g. "X 10".
     */
    void setCost(String cost);

    void initGameBottomLayout();

    void refreshCatchList();

    void setDollData(DollParam dollParam);

    void closeRoom();

    void showPayDialog();

    void startKaiju();

    boolean isInUse();

    void gameEnd(boolean isCaught);

    void startTimeOut();

    void startTimeCountDown();

    void cancelTimeCountDown();

    void showToast(String message);

    void showErrorDialog(String errorType, String errorCode, String additionInfo);
}
