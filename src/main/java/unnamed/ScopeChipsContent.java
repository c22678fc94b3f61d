/*
 * Composable row content that draws one chip each for the none, selection and document scopes. The
 * chip equal to currentScope is marked selected. The none chip is always enabled, and the other
 * two follow the constructor flags. Each chip's click callback is a remembered ScopeSelector bound
 * to scopeHandler and that chip's scope.
 */
package unnamed;

import java.util.List;

public final class ScopeChipsContent implements Function3 {
    public final boolean selectionEnabled;
    public final boolean documentEnabled;
    public final ChipScope currentScope;
    public final StateHolder scopeHandler;

    public ScopeChipsContent(boolean z, boolean z2, ChipScope chipScope, StateHolder stateHolder) {
        this.selectionEnabled = z;
        this.documentEnabled = z2;
        this.currentScope = chipScope;
        this.scopeHandler = stateHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        RowScope rowScope = (RowScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        rowScope.getClass();
        // When the changed bits show nothing changed, the body is skipped, and skipToGroupEnd
        // keeps the composer's position in step.
        if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            for (Pair pair : (List<Pair>) ArrayConversions.asList(new Pair[]{new Pair(ChipScope.NONE, Boolean.TRUE), new Pair(ChipScope.SELECTION, Boolean.valueOf(this.selectionEnabled)), new Pair(ChipScope.DOCUMENT, Boolean.valueOf(this.documentEnabled))})) {
                ChipScope chipScope = (ChipScope) pair.first;
                boolean booleanValue = ((Boolean) pair.second).booleanValue();
                boolean z = this.currentScope == chipScope;
                StateHolder stateHolder = this.scopeHandler;
                // The callback is rebuilt only when the handler instance or the scope's ordinal
                // differs from the last composition; otherwise the remembered one is reused.
                boolean changed = composer.changedInstance(stateHolder) | composer.changedInt(chipScope.ordinal());
                Object rememberedValue = composer.rememberedValue();
                // ComposerEmpty marks a slot that holds no remembered value yet, as on the first
                // composition.
                if (changed || rememberedValue == ComposerEmpty.INSTANCE) {
                    rememberedValue = new ScopeSelector(stateHolder, 1, chipScope);
                    composer.updateRememberedValue(rememberedValue);
                }
                // The label is a composable lambda with a fixed key that shows this chip's scope.
                ChipKt.chip(z, (Callback) rememberedValue, ComposableLambdas.composableLambda(-1257472901, new ChipLabel(chipScope, 1), composer), null, booleanValue, null, null, null, null, composer, 384, 4072);
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
