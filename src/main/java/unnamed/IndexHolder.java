/*
 * Immutable wrapper around a single int value.
 */
package unnamed;

/// 索引持有者
public final class IndexHolder {
    public final int value;

    public IndexHolder(int value) {
        this.value = value;
    }
}
