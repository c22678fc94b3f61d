/*
 * A no-argument callback that reads selectedProject's list and takes the c field of the element
 * yo.i0 returns. It passes that through g3.h to onClick, then calls onDismiss.
 */
package unnamed;

import java.util.List;

public final class ProjectSelectLambda implements ye0 {
    public final int caseIndex;
    public final jf0 onClick;
    public final ye0 onDismiss;
    public final MutableState selectedProject;

    public ProjectSelectLambda(jf0 onClick, ye0 onDismiss, MutableState selectedProject, int i) {
        this.caseIndex = i;
        this.onClick = onClick;
        this.onDismiss = onDismiss;
        this.selectedProject = selectedProject;
    }

    @Override
    public final Object a() {
        int caseIndex = this.caseIndex;
        bc2 unit = bc2.a;
        pv1 selectedProject = this.selectedProject;
        ye0 onDismiss = this.onDismiss;
        jf0 onClick = this.onClick;
        // Both branches do the same work, so caseIndex does not change the outcome.
        switch (caseIndex) {
            case 0:
                onClick.g(g3.h(((k92) yo.i0((List) selectedProject.getValue())).c));
                // onDismiss runs only after onClick returns; if the list lookup or onClick throws,
                // it is not called.
                onDismiss.a();
                return unit;
            default:
                onClick.g(g3.h(((k92) yo.i0((List) selectedProject.getValue())).c));
                onDismiss.a();
                return unit;
        }
    }
}
