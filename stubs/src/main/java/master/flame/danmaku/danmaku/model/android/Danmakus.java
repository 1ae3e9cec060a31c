// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a list of items.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Danmakus implements IDanmakus {

    /**
     * Items are kept in the order they were added, whereas the library's Danmakus sorts them by
     * time.
     */
    private final List<BaseDanmaku> items = new ArrayList<>();

    public void addItem(BaseDanmaku item) {
        items.add(item);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public BaseDanmaku last() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return items;
    }
}
