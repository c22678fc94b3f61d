/*
 * A callback that, when clearOnCompletion is set, removes one key from the store behind an
 * ItemSink and otherwise does nothing; it returns Unit in both cases.
 */
package unnamed;

public final class CacheEntryRemover extends AbstractLambda implements Callback {
    public final boolean clearOnCompletion;
    public final ItemSink cache;
    public final String key;

    public CacheEntryRemover(boolean z, ItemSink itemSink, String str) {
        super(0);
        this.clearOnCompletion = z;
        this.cache = itemSink;
        this.key = str;
    }

    @Override
    public final Object call() {
        if (this.clearOnCompletion) {
            ItemSink itemSink = this.cache;
            String str = this.key;
            // The sink's store must be a CacheStore, or this cast throws ClassCastException.
            CacheStore cacheStore = (CacheStore) itemSink.store;
            // The removal runs under the store's lock, so it cannot interleave with other code
            // that locks the entries.
            synchronized (cacheStore.lock) {
                cacheStore.entries.remove(str);
            }
        }
        return Unit.INSTANCE;
    }
}
