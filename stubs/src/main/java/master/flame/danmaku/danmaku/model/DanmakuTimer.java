// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the view's clock as told to its
// callback.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
