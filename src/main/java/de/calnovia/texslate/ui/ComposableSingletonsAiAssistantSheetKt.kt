/*
 * Holds fixed composable lambdas that each draw one string resource with Text. Because they live
 * in top-level vals, every use gets the same lambda instance rather than a new one. stringResource
 * looks up the string during composition, so the text follows the current configuration's locale.
 * Lambdas with a RowScope receiver fit row-based slots such as Material3 Button content, and the
 * ones without a receiver fit plain slots.
 */
package de.calnovia.texslate.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.calnovia.texslate.R

/**
 * Shared composable lambdas used as slot content in [AiAssistantSheet]: each one
 * shows a single localized label, either as plain content or as button content
 * in a `RowScope`.
 */
internal val AiAssistantSheetPreviewTitleLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.ai_preview_title))
}

internal val AiAssistantSheetQuestionLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.ai_question_label))
}

internal val AiAssistantSheetFollowupLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.ai_followup_label))
}

/**
 * It has no receiver, so it fits a text field placeholder slot but not a RowScope slot.
 */
internal val AiAssistantSheetFollowupPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.ai_followup_placeholder))
}

internal val AiAssistantSheetOpenSettingsLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_open_settings))
}

internal val AiAssistantSheetPreviewAndSendLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_preview_and_send))
}

internal val AiAssistantSheetBackLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_back))
}

/**
 * It reads the general cancel string, not an ai_ resource, so editing that entry changes every
 * place that reads it.
 */
internal val AiAssistantSheetCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val AiAssistantSheetSendLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_send))
}

internal val AiAssistantSheetResendLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_resend))
}

internal val AiAssistantSheetInsertEndLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_insert_end))
}

internal val AiAssistantSheetCopyLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_copy))
}

internal val AiAssistantSheetNewQuestionLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_new_question))
}

/**
 * It is kept apart from the followup field label above and reads ai_followup_button for button
 * content.
 */
internal val AiAssistantSheetFollowupButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_followup_button))
}
