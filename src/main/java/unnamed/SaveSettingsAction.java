package unnamed;

import android.content.SharedPreferences;
import androidx.compose.runtime.MutableState;
import de.calnovia.texslate.ai.AiSettings;
import de.calnovia.texslate.ai.Provider;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class SaveSettingsAction implements Function0 {
    public final AiSettings preferences;
    public final Function0 onSaved;
    public final MutableState enabledFlow;
    public final MutableState providerFlow;
    public final MutableState modelFlow;
    public final MutableState baseUrlFlow;
    public final MutableState workspaceIdFlow;

    public SaveSettingsAction(AiSettings aiSettings, Function0 callback, MutableState booleanState, MutableState booleanState2, MutableState booleanState3, MutableState booleanState4, MutableState booleanState5) {
        this.preferences = aiSettings;
        this.onSaved = callback;
        this.enabledFlow = booleanState;
        this.providerFlow = booleanState2;
        this.modelFlow = booleanState3;
        this.baseUrlFlow = booleanState4;
        this.workspaceIdFlow = booleanState5;
    }

    @Override
    public final Object invoke() {
        boolean booleanValue = ((Boolean) this.enabledFlow.getValue()).booleanValue();
        AiSettings aiSettings = this.preferences;
        // Each value gets its own edit and apply. The writes are asynchronous and are not one
        // atomic batch.
        aiSettings.prefs.edit().putBoolean("enabled", booleanValue).apply();
        MutableState mutableStateFlow = this.providerFlow;
        Provider provider = (Provider) mutableStateFlow.getValue();
        // Fails with a NullPointerException on a null provider before anything more is written.
        provider.getClass();
        SharedPreferences sharedPreferences = aiSettings.prefs;
        sharedPreferences.edit().putString("provider", provider.id).apply();
        // The provider is read from the flow again and passed along with each value.
        aiSettings.setModel((Provider) mutableStateFlow.getValue(), (String) this.modelFlow.getValue());
        aiSettings.setBaseUrl((Provider) mutableStateFlow.getValue(), (String) this.baseUrlFlow.getValue());
        String str = (String) this.workspaceIdFlow.getValue();
        str.getClass();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The workspace id is trimmed. Blank text becomes null, and putString with null removes
        // the key.
        String obj = StringsKt.trim((CharSequence) str).toString();
        if (StringsKt.isBlank(obj)) {
            obj = null;
        }
        edit.putString("anthropic_workspace_id", obj).apply();
        // Runs once every apply is queued, which may be before the values reach disk.
        this.onSaved.invoke();
        return Unit.INSTANCE;
    }
}
