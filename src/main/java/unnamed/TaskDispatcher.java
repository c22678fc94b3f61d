/*
 * Base for dispatchers that run blocks in a task context and are also context elements themselves.
 * Lookup and removal by key accept either the plain key or a polymorphic key based on it, provided
 * that key's safe cast accepts this dispatcher. withParallelism wraps the dispatcher in a limiting
 * child.
 */
package unnamed;

/// 核心分发器
public abstract class TaskDispatcher extends ContextElementBase implements TaskContextElement {
    /// Key
    public static final PolymorphicKey KEY = new PolymorphicKey(AiClient.TYPE_10, new SimpleLambda(14));

    public TaskDispatcher() {
        super(AiClient.TYPE_10);
    }

    /// 分发核心
    public abstract void dispatch(TaskContext context, Runnable block);

    /// 判断是否需要分发
    public boolean isDispatchNeeded(TaskContext context) {
        /// 除 UnconfinedDispatcher 外都需要分发
        return !(this instanceof UnconfinedDispatcher);
    }

    /// 创建限制并发的子分发器
    public TaskDispatcher withParallelism(int parallelism) {
        // The count is validated before the wrapper is built, so an invalid count fails here.
        ResultUtils.checkParallelism(parallelism);
        return new LimitedDispatcher(this, parallelism);
    }

    /// 查询
    @Override
    public final TaskContextElement get(TaskContextKey rawKey) {
        if (rawKey instanceof PolymorphicKey) {
            PolymorphicKey typedKey = (PolymorphicKey) rawKey;
            TaskContextKey ownKey = this.key;
            // A polymorphic key matches when it is this key or is based on it, and even then only
            // if its cast yields an element.
            if (typedKey == ownKey || typedKey.baseKey == ownKey) {
                TaskContextElement possibleMatch = (TaskContextElement) typedKey.safeCast.invoke(this);
                if (possibleMatch != null) return possibleMatch;
            }
        } else if (AiClient.TYPE_10 == rawKey) {
            return this;
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + Cleanup.hexAddress(this);
    }

    /// 移除 Key
    @Override
    public final TaskContext minusKey(TaskContextKey rawKey) {
        if (rawKey instanceof PolymorphicKey) {
            PolymorphicKey typedKey = (PolymorphicKey) rawKey;
            TaskContextKey ownKey = this.key;
            // Removal mirrors get: the dispatcher is dropped, leaving an empty context, exactly
            // when get would have returned it.
            if ((typedKey == ownKey || typedKey.baseKey == ownKey) && typedKey.safeCast.invoke(this) != null) {
                return EmptyContext.INSTANCE;
            }
        } else if (AiClient.TYPE_10 == rawKey) {
            return EmptyContext.INSTANCE;
        }
        return this;
    }
}
