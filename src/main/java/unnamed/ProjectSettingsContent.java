/*
 * Serves two roles, chosen by the constructor used and stored in caseIndex. Case 0 composes a
 * scrollable settings column: two dropdowns, a row of selectable options bound to projectState,
 * and a checkbox per toggle choice backed by the zt1 map. It ends with a checkbox on dirtyState
 * that, when checked, reveals two text fields. Case 1 takes two booleans, reads the editor text,
 * the PDF file and the document name from the states, and launches ShareFileCoroutine. The three
 * Object fields hold different types in each case, so each branch casts them back to match its
 * constructor.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.List;

public final class ProjectSettingsContent implements nf0 {
    public final int caseIndex;
    /**
     * Holds the zt1 map in case 0 and the Context in case 1.
     */
    public final Object scope;
    /**
     * Holds a MutableState in case 0 and the SnackbarHostState in case 1.
     */
    public final Object context;
    /**
     * Holds a MutableState in case 0 and the CoroutineScope in case 1.
     */
    public final Object owner;

    public final MutableState nameState;
    public final MutableState pathState;
    public final MutableState projectState;
    public final MutableState dirtyState;

    /**
     * Case 0 constructor: the two extra text states go to owner and context, and the zt1 map goes
     * to scope. nameState, pathState and projectState back the dropdowns and the option row.
     */
    public ProjectSettingsContent(MutableState nameState, MutableState pathState, MutableState projectState, zt1 fileError, MutableState dirtyState, MutableState dirty, MutableState value) {
        this.caseIndex = 0;
        this.nameState = nameState;
        this.pathState = pathState;
        this.projectState = projectState;
        this.scope = fileError;
        this.dirtyState = dirtyState;
        this.owner = dirty;
        this.context = value;
    }

    /**
     * Case 1 constructor: nameState holds a Boolean that f clears, pathState the editor,
     * projectState the PDF file and dirtyState the document name.
     */
    public ProjectSettingsContent(CoroutineScope owner, MutableState nameState, MutableState pathState, MutableState projectState, MutableState dirtyState, SnackbarHostState snackbarHostState, Context context) {
        this.caseIndex = 1;
        this.nameState = nameState;
        this.owner = owner;
        this.pathState = pathState;
        this.projectState = projectState;
        this.dirtyState = dirtyState;
        this.context = snackbarHostState;
        this.scope = context;
    }

    @Override
    public final Object f(Object param1, Object param2) {
        int caseIndex = this.caseIndex;

        bc2 unit = bc2.a;
        // These locals name the fields after their case 0 roles; case 1 casts the same objects to
        // its own types.
        Object fileError = this.scope;
        Object dirty = this.context;
        MutableState dirtyState = this.dirtyState;
        MutableState projectState = this.projectState;
        MutableState pathState = this.pathState;
        Object value = this.owner;
        MutableState nameState = this.nameState;

        switch (caseIndex) {
            case 0:
                zt1 selections = (zt1) fileError;
                MutableState dirty2 = (MutableState) value;
                MutableState dirty3 = (MutableState) dirty;
                xs composer = (xs) param1;
                int i = (Integer) param2;
                ve identity = hn0.a;
                ci p = k3.p;

                // The low bits of the changed flags decide, through composer.R, whether to emit;
                // otherwise composer.U is called and nothing below runs.
                if (composer.R(i & 1, (i & 3) != 2)) {
                    in1 scrollState = hn0.w(composer);
                    v01 identityModifier = v01.a;
                    y01 scrollModifier = hn0.A(identityModifier, scrollState);
                    // The column takes its measure policy from up.a with hn0.b and k3.r, and is
                    // wrapped in the scroll modifier built by hn0.A.
                    wp columnPolicy = up.a(hn0.b, k3.r, composer, 0);

                    int keyHash = Long.hashCode(composer.T);
                    fc1 localMap = composer.l();
                    y01 modifier = xx.w(composer, scrollModifier);

                    ot factory = ks.b;
                    // Each layout node in this branch follows one sequence: c0, then k with the
                    // factory when composer.S is set or l0 otherwise, then the v10 calls that
                    // apply policy, local map, key hash and modifier. A matching q(true) closes
                    // the node.
                    composer.c0();
                    if (composer.S) {
                        composer.k(factory);
                    } else {
                        composer.l0();
                    }
                    v10.L(composer, ks.f, columnPolicy);
                    v10.L(composer, ks.e, localMap);
                    v10.v(composer, keyHash, ks.g);
                    v10.G(composer, ks.h);
                    v10.L(composer, ks.d, modifier);

                    // Labels come from te.P, which looks up resource ids during composition.
                    String s = te.P(2131361870, composer);
                    List<String> choices = ProjectOptions.primaryChoices;
                    String value1 = (String) nameState.getValue();
                    // composer.M returns the slot remembered at this position. Only when it is the
                    // empty marker ps.a is a new StateSetter built and stored with i0, so later
                    // passes reuse the same setter.
                    Object setter = composer.M();
                    r41 empty = ps.a;
                    if (setter == empty) {
                        setter = new StateSetter(nameState, 11);
                        composer.i0(setter);
                    }
                    ProjectOptions.ChoiceDropdown(s, choices, value1, (jf0) setter, composer, 3072);

                    String s2 = te.P(2131361872, composer);
                    List<String> choices2 = ProjectOptions.secondaryChoices;
                    String value2 = (String) pathState.getValue();
                    Object setter2 = composer.M();
                    if (setter2 == empty) {
                        setter2 = new StateSetter(pathState, 12);
                        composer.i0(setter2);
                    }
                    ProjectOptions.ChoiceDropdown(s2, choices2, value2, (jf0) setter2, composer, 3072);

                    String string3 = te.P(2131361873, composer);
                    ProjectOptions.SectionHeader(string3, composer, 0);


                    qk1 rowPolicy = pk1.a(new ye(6.0f, new ue(0)), k3.o, composer, 6);
                    int keyHash2 = Long.hashCode(composer.T);
                    fc1 localMap2 = composer.l();
                    y01 modifier2 = xx.w(composer, identityModifier);

                    composer.c0();
                    if (composer.S) {
                        composer.k(factory);
                    } else {
                        composer.l0();
                    }

                    v10.L(composer, ks.f, rowPolicy);
                    v10.L(composer, ks.e, localMap2);
                    v10.v(composer, keyHash2, ks.g);
                    v10.G(composer, ks.h);
                    v10.L(composer, ks.d, modifier2);

                    // Z opens a group around the loop; q(false) after the loop closes it, before
                    // q(true) closes the row.
                    composer.Z(321404235);
                    for (s91 pair : (List<s91>) ProjectOptions.pairChoices) {
                        String component1 = (String) pair.e;
                        String component2 = (String) pair.f;
                        // An option shows as selected when in0.o matches projectState's value with
                        // the pair's second string; its first string is the label.
                        boolean selected = in0.o((String) projectState.getValue(), component2);
                        boolean keyChanged = composer.f(component2);
                        Object handler = composer.M();
                        // The handler is rebuilt when composer.f reports that the option key
                        // changed, so it captures the current key, or when the slot is still
                        // empty.
                        if (keyChanged || handler == empty) {
                            SelectOption onSelect = new SelectOption(component2, projectState, 1);
                            composer.i0(onSelect);
                            handler = onSelect;
                        }

                        // sn.e receives the selection state, the remembered handler and a
                        // LabelContent lambda built with m22.z.
                        sn.e(selected, (ye0) handler, m22.z(482263406, new LabelContent(component1, 4), composer), null,
                                false, null, null, null, null, composer, 384, 4088);
                    }
                    composer.q(false);
                    composer.q(true);

                    string3 = te.P(2131361874, composer);
                    ProjectOptions.SectionHeader(string3, composer, 0);

                    composer.Z(568504180);
                    // Each toggle gets its own row node, closed by q(true) at the end of the
                    // iteration, inside the group opened by Z.
                    for (String document : (List<String>) ProjectOptions.toggleChoices) {
                        qk1 rowPolicy2 = pk1.a(identity, p, composer, 48);
                        int keyHash4 = Long.hashCode(composer.T);
                        fc1 localMap4 = composer.l();
                        y01 modifier4 = xx.w(composer, identityModifier);

                        ls.c.getClass();
                        ot factory2 = ks.b;
                        composer.c0();
                        if (composer.S) {
                            composer.k(factory2);
                        } else {
                            composer.l0();
                        }

                        v10.L(composer, ks.f, rowPolicy2);
                        v10.L(composer, ks.e, localMap4);
                        v10.v(composer, keyHash4, ks.g);
                        v10.G(composer, ks.h);
                        v10.L(composer, ks.d, modifier4);

                        String component22 = document;
                        // The box is checked only when the map's entry for this document matches
                        // Boolean.TRUE under in0.o.
                        boolean checked = in0.o(selections.get(component22), Boolean.TRUE);
                        boolean documentChanged = composer.f(component22);
                        Object onToggle = composer.M();
                        if (documentChanged || onToggle == empty) {
                            ToggleEntry toggle = new ToggleEntry(selections, 8, document);
                            composer.i0(toggle);
                            onToggle = toggle;
                        }

                        hp0.b(checked, (jf0) onToggle, null, false, null, composer, 0, 60);
                        k52.b(component22, null, 0, 0, null, null, 0, null, 0, 0, false, 0, 0, null, composer, 0, 0, 262142);
                        composer.q(true);
                    }
                    composer.q(false);

                    y01 paddedRow = ua2.O(identityModifier, 0.0f, 8.0f, 0.0f, 0.0f, 13);
                    qk1 rowPolicy3 = pk1.a(identity, p, composer, 48);
                    int keyHash5 = Long.hashCode(composer.T);
                    fc1 localMap5 = composer.l();
                    y01 modifier5 = xx.w(composer, paddedRow);
                    composer.c0();
                    if (composer.S) {
                        composer.k(factory);
                    } else {
                        composer.l0();
                    }

                    v10.L(composer, ks.f, rowPolicy3);
                    v10.L(composer, ks.e, localMap5);
                    v10.v(composer, keyHash5, ks.g);
                    v10.G(composer, ks.h);
                    v10.L(composer, ks.d, modifier5);

                    // This row pairs a checkbox on dirtyState with its label; its setter is
                    // remembered once, like the dropdown setters.
                    boolean booleanValue2 = (Boolean) dirtyState.getValue();
                    Object setter3 = composer.M();
                    if (setter3 == empty) {
                        setter3 = new StateSetter(dirtyState, 13);
                        composer.i0(setter3);
                    }

                    hp0.b(booleanValue2, (jf0) setter3, null, false, null, composer, 48, 60);
                    String string5 = te.P(2131361876, composer);
                    k52.b(string5, null, 0, 0, null, null, 0, null, 0, 0, false, 0, 0, null, composer, 0, 0, 262142);
                    composer.q(true);

                    // The two branches open groups with different keys, so the composer tells the
                    // states apart when the checkbox flips. q(false) closes whichever group was
                    // opened, and q(true) then closes the column.
                    if ((Boolean) dirtyState.getValue()) {
                        composer.Z(444423550);
                        String firstText = (String) dirty2.getValue();
                        ab0 fullWidth = zr1.a;
                        y01 paddedFirst = ua2.O(fullWidth, 0.0f, 4.0f, 0.0f, 0.0f, 13);
                        Object firstSetter = composer.M();
                        if (firstSetter == empty) {
                            firstSetter = new StateSetter(dirty2, 9);
                            composer.i0(firstSetter);
                        }
                        // Both fields start from zr1.a with the same ua2.O padding and take labels
                        // xx.l and xx.m. Each writes edits back through its own remembered
                        // StateSetter.
                        k50.e(firstText, (jf0) firstSetter, paddedFirst, false, null, xx.l, null, null, null, false, null, null, null, true, 0, 0, null, null, composer, 1573296, 12582912, 8257464);

                        String secondText = (String) dirty3.getValue();
                        y01 paddedSecond = ua2.O(fullWidth, 0.0f, 4.0f, 0.0f, 0.0f, 13);
                        Object secondSetter = composer.M();
                        if (secondSetter == empty) {
                            secondSetter = new StateSetter(dirty3, 10);
                            composer.i0(secondSetter);
                        }
                        k50.e(secondText, (jf0) secondSetter, paddedSecond, false, null, xx.m, null, null, null, false, null, null, null, true, 0, 0, null, null, composer, 1573296, 12582912, 8257464);

                    } else {
                        composer.Z(440599390);
                    }
                    composer.q(false);
                    composer.q(true);

                } else {
                    composer.U();
                }

                return unit;

            default:
                // Case 1 treats the two arguments as the include-TeX and include-PDF flags.
                CoroutineScope scope = (CoroutineScope) value;
                SnackbarHostState snackbarHostState = (SnackbarHostState) dirty;
                Context context = (Context) fileError;
                boolean includeTex = (Boolean) param1;
                boolean includePdf = (Boolean) param2;

                // nameState is cleared before the share is launched, whatever the share's outcome.
                nameState.setValue(Boolean.FALSE);
                ro editText = (ro) pathState.getValue();
                wu text = null;
                Object content = null;
                // With no editor or no text, workingText stays null and is passed to the task as null.
                if (editText != null) {
                    text = editText.getText();
                }
                if (text != null) {
                    content = text.toString();
                }
                String workingText = (String) content;
                // pdfFile is passed on as it is, even when null.
                File pdfFile = (File) projectState.getValue();
                // A trailing .tex is stripped when kw1.i0 reports that suffix: "thesis.tex" has
                // length 10, so substring(0, 6) gives "thesis". A null name falls back to
                // "dokument".
                String baseName = (String) dirtyState.getValue();
                if (baseName != null) {
                    if (kw1.i0(baseName, ".tex")) {
                        int len = baseName.length() - 4;
                        baseName = baseName.substring(0, len);
                    }
                } else {
                    baseName = "dokument";
                }

                // Sharing runs in the captured scope; f returns unit without waiting for it.
                yy0.D(scope, null, new ShareFileCoroutine(snackbarHostState, context, includeTex, workingText, baseName, includePdf, pdfFile, null), 3);

                return unit;
        }
    }
}
