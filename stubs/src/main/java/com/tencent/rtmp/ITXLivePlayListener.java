// Stand-in for the Tencent live player (com.tencent.rtmp): told the player's events by number
// (2007 loading, 2004 play begins) and its network status.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
