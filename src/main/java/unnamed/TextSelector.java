/*
 * Base for selectors that hold a text and get per-line and per-row bounds from subclasses; a
 * helper packs a valid start and end into one reused array.
 */
package unnamed;

public abstract class TextSelector {
    public String text;

    public final int[] pair = new int[2];

    public abstract int[] columnBounds(int line);

    public abstract int[] lineBounds(int row);

    /// 两个索引有效且不相等时返回共享的数组, 否则返回null
    public final int[] makePair(int start, int end) {
        // For example, (3, 7) gives {3, 7}, while (5, 5) or (-1, 4) gives null; the next call
        // overwrites the array.
        if (start >= 0 && end >= 0 && start != end) {
            pair[0] = start;
            pair[1] = end;
            return pair;
        } else {
            return null;
        }
    }

    public final String getText() {
        String text = this.text;
        if (text == null) {
            ObjectsKt.throwUninitialized("text");
            throw null;
        } else {
            return text;
        }
    }

}
