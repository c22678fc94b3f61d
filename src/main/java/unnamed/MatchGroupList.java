/*
 * Read-only collection whose behaviour depends on kind. Kind 0 views the groups of a regex match,
 * starting from group 0; any other kind views the values of a persistent hash map. Size,
 * membership, emptiness and iteration each branch on kind. In match mode, iteration runs over the
 * index range 0 to size - 1 through a mapping sequence. In map mode, iteration walks the hash trie
 * from its root.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;

/// MatchGroupList, 它用来管理正则表达式匹配到的所有分组, 即 Group
public final class MatchGroupList extends ReadOnlyCollectionBase {
    public final int kind;
    public final Object source;

    public MatchGroupList(int kind, Object source) {
        super();
        this.kind = kind;
        this.source = source;
    }

    /// 返回元素总数
    @Override
    public final int getSize() {
        int kind = this.kind;
        Object source = this.source;

        switch (kind) {
            case 0:
                /// MatchResult中, groupCount()返回表达式中定义的分组数量, 不包括Group0
                return ((RegexMatch) source).matcher.groupCount() + 1;

            default:
                /// 返回映射中的条目数量
                PersistentHashMap map = (PersistentHashMap) source;
                map.getClass();

                return map.size;
        }
    }

    /**
     * Returns null when the group did not take part in the match, because Matcher.start then gives
     * -1.
     */
    public MatchGroup groupAt(int index) {
        /// 1. 获取分组信息
        Matcher matcher = ((RegexMatch) source).matcher;

        /// 2. 计算从起始位置到结束位置的索引区间
        IntProgression range = FlowBuilder.rangeUntil(
                matcher.start(index),
                matcher.end(index)
        );

        /// 起始位置有效时才存在该分组
        if (!(range.first < 0)) {
            /// 3. 构造并返回MatchGroup, 用于存储分组的字符串和字符索引信息
            return new MatchGroup(
                    Objects.requireNonNull(matcher.group(index)),
                    range
            );
        } else {
            return null;
        }
    }

    @Override
    public final boolean contains(Object element) {
        boolean result;

        switch (kind) {
            case 0:
                // In match mode, only a MatchGroup or null can be a member; null falls through to
                // the base search.
                if (element != null && !(element instanceof MatchGroup)) {
                    result = false;
                } else {
                    result = super.contains((MatchGroup) element);
                }
                break;

            default:
                PersistentHashMap them = (PersistentHashMap) source;
                result = them.containsValue(element);
        }

        return result;
    }

    @Override
    public boolean isEmpty() {
        boolean result;

        switch (kind) {
            case 0:
                // A match always has group 0, so in this mode the collection is never empty.
                result = false;
                break;

            default:
                result = super.isEmpty();
        }

        return result;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                Object companion = IntProgression.Companion;

                /// 1. 创建一个包含所有Group索引的 IntProgression
                IntProgression indices = new IntProgression(
                        0,
                        this.size() - 1,
                        1);

                /// 2. 将索引区间转换为序列
                StringSource sequence = new StringSource(0, indices);

                /// 3. map变换, 将每个索引转换为对应的MatchGroup对象
                CapturingLambda mapper = new CapturingLambda(17, this);
                Tokenizer mapped = new Tokenizer(sequence, 3, mapper);

                /// 4. 将序列包装为迭代器
                return new SequenceIterator(mapped);

            default:
                /// 根节点
                HashTrieNode rootNode = ((PersistentHashMap) source).node;

                /// 初始化8层节点游标
                HashTrieCursor[] cursors = new HashTrieCursor[8];

                // One cursor is created for each of the eight trie levels before the iterator
                // starts walking from the root.
                for (int level = 0; level < 8; ++level) {
                    cursors[level] = new ValueTrieCursor(2);
                }

                return new HashMapValuesIterator(rootNode, cursors);
        }
    }
}
