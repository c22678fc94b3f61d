/*
 * Captures a string, two ints and a jf0 callback. When invoked as a two-argument function with a
 * composer, it forwards all four to v10.e and returns bc2.a.
 */
package unnamed;

public final class ContentLambda implements nf0 {
    public final String text;
    public final int first;
    public final int second;
    public final jf0 callback;

    public ContentLambda(String text, int first, int second, jf0 callback, int changedFlags) {
        this.text = text;
        this.first = first;
        this.second = second;
        this.callback = callback;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        xs composer = (xs) composerArg;
        int flags = v10.Q(28033);
        v10.e(this.text, this.first, this.second, this.callback, composer, flags);
        return bc2.a;
    }
}
