// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a group of items, in the order
// they were added.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    int size();

    BaseDanmaku last();

    Collection<BaseDanmaku> getCollection();
}
