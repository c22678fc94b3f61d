/*
 * Builds document-picker intents and reads their results, in two modes. Mode 0 opens a single
 * document limited to the given MIME types. Any other mode opens a document tree, starting at a
 * given URI if one is supplied. parseResult returns the picked URI, or null when the result is not
 * OK or carries no data.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import de.calnovia.texslate.MainActivity;

/// 打开文档契约
public final class OpenDocumentContract extends ObjectsKt {
    public final int mode;

    public OpenDocumentContract(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final Intent createIntent(MainActivity context, Object contractObject) {
        switch (mode) {
            case 0:
                String[] filters = (String[]) contractObject;
                // Throws NullPointerException if no MIME filter array was given.
                filters.getClass();

                return new Intent("android.intent.action.OPEN_DOCUMENT")
                        .putExtra("android.intent.extra.MIME_TYPES", filters)
                        .setType("*/*");

            default:
                Uri initialUri = (Uri) contractObject;

                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                if (initialUri != null) {
                    intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
                }

                return intent;
        }
    }

    @Override
    public final void prepare(MainActivity context, Object contractObject) {
        switch (mode) {
            case 0:
                String[] filters = (String[]) contractObject;
                filters.getClass();
                return;

            default:
                Uri initialUri = (Uri) contractObject;
        }
    }

    @Override
    public final Uri parseResult(int resultCode, Intent data) {
        switch (mode) {
            case 0:
                // -1 is Activity.RESULT_OK; any other code, such as a cancellation, gives null.
                if (resultCode != -1) {
                    data = null;
                }
                return data != null ? data.getData() : null;

            default:
                if (resultCode != -1) {
                    data = null;
                }
                return data != null ? data.getData() : null;
        }
    }
}
