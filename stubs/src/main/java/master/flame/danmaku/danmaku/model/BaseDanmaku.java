// Stand-in for DanmakuFlameMaster (master.flame.danmaku): one item: its text, look, and the
// time on the view's clock at which it enters.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from right to left across the view. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays centred at the top. */
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public Object tag;
    /** Set by measuring, in pixels. */
    public float paintWidth;
    public float paintHeight;

    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
