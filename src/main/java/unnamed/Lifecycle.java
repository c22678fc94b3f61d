/*
 * Start and stop hooks that implementers may override; both do nothing by default.
 */
package unnamed;

/// 生命周期接口
public interface Lifecycle {
    default void onStart() {
    }

    default void onStop() {
    }
}
