/*
 * A three-argument suspend lambda that reports each float it receives to the progress callback and
 * returns bc2.a.
 */
package unnamed;

public final class SetFloatLambda extends ux1 implements of0 {
    public final jf0 $progressCallback;
    public float floatValue;

    public SetFloatLambda(jf0 function1, tv continuation) {
        super(3, continuation);
        this.$progressCallback = function1;
    }

    /**
     * Each call builds a fresh instance carrying the float, so separate calls do not share
     * floatValue, then runs its body directly.
     */
    @Override
    public final Object c(Object scope, Object value, Object continuation) {
        float f = ((Number) value).floatValue();
        SetFloatLambda no = new SetFloatLambda(this.$progressCallback, (tv) continuation);
        no.floatValue = f;

        return no.r(bc2.a);
    }

    @Override
    public final Object r(Object result) {
        c30.R(result);
        float f = this.floatValue;
        jf0 function1 = this.$progressCallback;
        Float boxed = new Float(f);
        function1.g(boxed);

        return bc2.a;
    }
}
