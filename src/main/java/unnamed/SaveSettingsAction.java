/*
 * Copies the edited settings from several Compose states into the settings' SharedPreferences and
 * then calls onSaved. The enabled flag, provider id and workspace id are written directly, each
 * with its own edit and apply. Model and base URL go through AiSettings setters keyed by provider.
 * onSaved runs only after every write has been queued.
 */
package unnamed;

import android.content.SharedPreferences;
import androidx.compose.runtime.MutableState;
import de.calnovia.texslate.ai.AiSettings;
import de.calnovia.texslate.ai.Provider;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class SaveSettingsAction implements Function0 {
    public final AiSettings settings;
    public final Function0 onSaved;
    public final MutableState enabledState;
    public final MutableState providerState;
    public final MutableState modelState;
    public final MutableState baseUrlState;
    public final MutableState workspaceIdState;

    public SaveSettingsAction(AiSettings settings, Function0 onSaved, MutableState enabled, MutableState provider, MutableState model, MutableState baseUrl, MutableState workspaceId) {
        this.settings = settings;
        this.onSaved = onSaved;
        this.enabledState = enabled;
        this.providerState = provider;
        this.modelState = model;
        this.baseUrlState = baseUrl;
        this.workspaceIdState = workspaceId;
    }

    @Override
    public final Object invoke() {
        boolean enabled = (Boolean) this.enabledState.getValue();
        settings.prefs.edit().putBoolean("enabled", enabled).apply();
        Provider provider = (Provider) this.providerState.getValue();
        // The provider is stored by its id, not as the object.
        settings.prefs.edit().putString("provider", provider.id).apply();
        // The provider is read from the state again and passed along with each value.
        settings.setModel((Provider) this.providerState.getValue(), (String) this.modelState.getValue());
        settings.setBaseUrl((Provider) this.providerState.getValue(), (String) this.baseUrlState.getValue());
        String workspaceId = (String) this.workspaceIdState.getValue();
        SharedPreferences.Editor editor = settings.prefs.edit();
        // The workspace id is trimmed, and a blank result becomes null, so "  " becomes null and "
        // ab " becomes "ab"; putString with null removes the key.
        String trimmed = StringsKt.trim(workspaceId).toString();
        if (StringsKt.isBlank(trimmed)) {
            trimmed = null;
        }
        editor.putString("anthropic_workspace_id", trimmed).apply();
        // apply writes to disk in the background, so onSaved may run before the values are on
        // disk, although in-memory reads already see them.
        this.onSaved.invoke();
        return Unit.INSTANCE;
    }
}
