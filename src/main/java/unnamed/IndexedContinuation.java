/*
 * Continuation base that stores a fixed index and reports it as its arity.
 */
package unnamed;

/// 带索引的协程
public abstract class IndexedContinuation extends ContinuationBase implements ArityFunction
{
    public final int index;

    public IndexedContinuation(int index, Completion completion)
    {
        super(completion);
        this.index = index;
    }

    @Override
    public final int getArity()
    {
        return index;
    }

    @Override
    public final String toString()
    {
        // Without a completion, the object renders as a lambda; otherwise the base class
        // description is used.
        if (completion == null) {
            ReflectionHolder.factory.getClass();
            return LambdaRenderer.render(this);
        }
        return super.toString();
    }
}
