package de.calnovia.texslate.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.calnovia.texslate.R

/**
 * Holds the Composable lambda singletons used by the template library UI.
 *
 * Each lambda is kept as a single instance for the lifetime of the process, so passing it
 * as a slot does not create a new lambda on every recomposition of the parent.
 */
internal object `ComposableSingletons$TemplateLibraryKt` {
    /**
     * The string and tint are looked up each time this composes, not when the object is created,
     * so a locale or theme change still shows despite the shared instance.
     */
    val deleteIcon =
        @Composable {
            Icon(
                // Trash-can icon for removing a template
                imageVector = Icons.Filled.Delete,
                // Supplied as the contentDescription so screen-readers announce the button purpose
                contentDescription = stringResource(R.string.template_delete),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    val saveDialogTitle =
        @Composable {
            Text(
                text = stringResource(R.string.template_save_dialog_title),
            )
        }
    val nameLabel =
        @Composable {
            Text(
                text = stringResource(R.string.template_name_label),
            )
        }
    /**
     * The RowScope receiver lets this fill a slot laid out in a Row, such as button content; a
     * receiver-less lambda would not match that type.
     */
    val saveLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.save),
            )
        }
    val saveCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                // String resource for "Cancel" so the label is translatable
                text = stringResource(R.string.cancel),
            )
        }
    val deleteDialogTitle =
        @Composable {
            Text(
                text = stringResource(R.string.template_delete_dialog_title),
            )
        }
    val deleteLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.delete),
            )
        }
    /**
     * Shows the same text as the other cancel lambda but is a separate instance, so editing one
     * leaves the other unchanged.
     */
    val deleteCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                // The cancel button label reuses the same string resource as the save dialog cancel button
                text = stringResource(R.string.cancel),
            )
        }
}
