/*
 * Room game state with three values; toString gives each one's lowercase code, not its constant
 * name.
 */
package com.weltelor.android.ui.fragment.play;

public enum PlayGameStatus {
    GAME_WAIT("game_wait"),
    GAME_START("game_start"),
    GAME_END("game_end");

    private final String mCode;

    PlayGameStatus(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
