package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/// 排序器
public final class ItemSorter {
    /// 列表
    public List items;

    /// 位置和脏标记
    public int position;
    public boolean dirty;

    /// 宿主
    public ItemSink host;

    /// 重新排序
    public final void sortItems() {
        if (this.items != null) {
            /// 上一个索引
            int previousIndex = this.items.isEmpty() ? -1 : ((OrderedItem) this.items.get(0)).order;

            /// 遍历
            for (int i = 0; i < this.items.size() - 1; i++) {
                // previousIndex starts at item 0's order, so each item is compared with the one
                // before it.
                int currentIndex = ((OrderedItem) this.items.get(i + 1)).order;

                /// 发现无序时重新排序
                if (previousIndex > currentIndex) {
                    // One full sort ends the scan, so a list already in order is left untouched.
                    Collections.sort(this.items, OrderedItem.PRIMARY_ORDER);
                    break;
                }

                /// 更新上一个索引
                previousIndex = currentIndex;
            }

            /// 对副本按第二种次序排序
            List stableList = new ArrayList(this.items);
            Collections.sort(stableList, OrderedItem.SECONDARY_ORDER);
        }
    }
}
