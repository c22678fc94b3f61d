/*
 * Dispatches on the stored case index to one of several two-argument bodies, casting the single
 * captured Out object to the type each case expects. Most cases take a composer and a
 * changed-flags number. Case 3 instead combines two modifiers, using a composer held in Out.
 */
package unnamed;

import java.util.List;

public final class SwitchLambda extends yp0 implements nf0 {
    public final int In;
    public final Object Out;

    public SwitchLambda(o path, int version, int caseIndex) {
        super(2);
        this.In = caseIndex;
        this.Out = path;
    }

    public SwitchLambda(int In2, Object Out2) {
        super(2);
        this.In = In2;
        this.Out = Out2;
    }

    @Override
    public final Object f(Object first, Object second) {
        int i = this.In;
        v01 identityModifier = v01.a;
        bc2 unit = bc2.a;
        Object target = this.Out;
        switch (i) {
            case 0:
                xs composer = (xs) first;
                // The composer.R test on the changed flags decides whether to compose; otherwise
                // composer.U is called.
                if (composer.R(((Number) second).intValue() & 1, (((Number) second).intValue() & 3) != 2)) {
                    ((o) target).a(0, composer);
                } else {
                    composer.U();
                }
                return unit;
            case 1:
                xs composer2 = (xs) first;
                if (composer2.R(((Number) second).intValue() & 1, (((Number) second).intValue() & 3) != 2)) {
                    // d7.k is stored in the composer slot the first time and read back on later
                    // passes.
                    Object remembered = composer2.M();
                    if (remembered == ps.a) {
                        remembered = d7.k;
                        composer2.i0(remembered);
                    }
                    // The content passed to ua2.j is read from the MutableState on every call, so
                    // a new value stored there changes what is passed.
                    ua2.j(mp1.a(identityModifier, false, (jf0) remembered), (nf0) ((MutableState) target).getValue(), composer2, 0);
                } else {
                    composer2.U();
                }
                return unit;
            case 2:
                ((Number) second).intValue();
                ((ms) target).a(v10.Q(1), (xs) first);
                return unit;
            case 3:
                y01 outer = (y01) first;
                y01 element = (w01) second;
                xs composer4 = (xs) target;
                // Only ns elements are rewritten. Their of0 is invoked with the identity modifier
                // and the composer, the result is passed through xx.v, and that replaces the
                // element before outer.c combines the two.
                if (element instanceof ns) {
                    of0 viewModelRef = ((ns) element).a;
                    ua2.m(3, viewModelRef);
                    element = xx.v(composer4, (y01) viewModelRef.c(identityModifier, composer4, 0));
                }
                return outer.c(element);
            case 4:
                ((Number) second).intValue();
                ((y00) target).a(v10.Q(1), (xs) first);
                return unit;
            case 5:
                xs composer3 = (xs) first;
                if (composer3.R(((Number) second).intValue() & 1, (((Number) second).intValue() & 3) != 2)) {
                    List list = (List) target;
                    int size = list.size();
                    // Each list entry is composed inside its own node built from ks.c. The
                    // composer's key hash is set before the content runs, and q(true) closes the
                    // node after it.
                    for (int index = 0; index < size; index++) {
                        nf0 content = (nf0) list.get(index);
                        int hash = Long.hashCode(composer3.T);
                        ls.c.getClass();
                        c2 factory = ks.c;
                        composer3.c0();
                        if (composer3.S) {
                            composer3.k(factory);
                        } else {
                            composer3.l0();
                        }
                        v10.v(composer3, hash, ks.g);
                        content.f(composer3, 0);
                        composer3.q(true);
                    }
                } else {
                    composer3.U();
                }
                return unit;
            default:
                ((Number) second).intValue();
                ((re1) target).a(v10.Q(1), (xs) first);
                return unit;
        }
    }
}
