package unnamed;

import android.content.SharedPreferences;

public final class SaveSettingsAction implements Callback {
    public final AiSettings preferences;
    public final Callback onSaved;
    public final BooleanState enabledFlow;
    public final BooleanState providerFlow;
    public final BooleanState modelFlow;
    public final BooleanState baseUrlFlow;
    public final BooleanState workspaceIdFlow;

    public SaveSettingsAction(AiSettings aiSettings, Callback callback, BooleanState booleanState, BooleanState booleanState2, BooleanState booleanState3, BooleanState booleanState4, BooleanState booleanState5) {
        this.preferences = aiSettings;
        this.onSaved = callback;
        this.enabledFlow = booleanState;
        this.providerFlow = booleanState2;
        this.modelFlow = booleanState3;
        this.baseUrlFlow = booleanState4;
        this.workspaceIdFlow = booleanState5;
    }

    @Override
    public final Object call() {
        boolean booleanValue = ((Boolean) this.enabledFlow.getValue()).booleanValue();
        AiSettings aiSettings = this.preferences;
        // Each value gets its own edit and apply. The writes are asynchronous and are not one
        // atomic batch.
        aiSettings.prefs.edit().putBoolean("enabled", booleanValue).apply();
        MutableStateFlow mutableStateFlow = this.providerFlow;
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
        String obj = TextUtils.trim(str).toString();
        if (TextUtils.isBlank(obj)) {
            obj = null;
        }
        edit.putString("anthropic_workspace_id", obj).apply();
        // Runs once every apply is queued, which may be before the values reach disk.
        this.onSaved.call();
        return Unit.INSTANCE;
    }
}
