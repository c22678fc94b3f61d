/*
 * Robolectric tests of the search bar. Each test launches MainActivity, puts text into the sora
 * editor, and opens Search or Search and replace from the More menu. It then types into the field
 * whose text contains the given label and waits for the match counter or for the editor text to
 * change.
 */
package de.calnovia.texslate

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * The Compose rule that drives the menu, shown and waitForText helpers from AppTestSupport.
     */
    @get:Rule val compose = createMainThreadComposeRule()

    private fun open(menuItem: String, text: String): ActivityScenario<MainActivity> {
        val app = ActivityScenario.launch(MainActivity::class.java)
        // The text is set before the menu opens, so the search runs against this exact content.
        app.editor().setText(text)
        compose.menu(menuItem)
        return app
    }

    /**
     * Picks the editable node whose text contains the label, such as "Find" or "Replace with", so
     * each call types into one specific field.
     */
    private fun type(field: String, text: String) = compose.onNode(hasSetTextAction() and hasText(field)).performTextInput(text)

    @Test fun countsTheMatchesAndNextMovesOn() {
        val app = open("Search", "a foo b foo c foo")
        type("Find", "foo")
        compose.waitForText("1 of 3")
        app.editor().setSelection(0, 5)
        compose.onNodeWithContentDescription("Next match").performClick()
        compose.waitForText("2 of 3")
    }

    @Test fun matchCaseOffFindsADifferentlyCasedWord() {
        open("Search", "Foo")
        type("Find", "foo")
        // Matching starts case-sensitive, so "foo" does not find "Foo". Clicking Match case
        // toggles that, and the one match is counted.
        compose.waitForText("No matches")
        compose.onNodeWithText("Match case").performClick()
        compose.waitForText("1 of 1")
    }

    @Test fun replaceAllReplacesEveryMatch() {
        val app = open("Search and replace", "a foo b foo")
        type("Find", "foo")
        type("Replace with", "bar")
        compose.waitForText("1 of 2")
        compose.onNodeWithText("Replace all").performClick()
        // Polls the editor text for up to 5 seconds, since replace all is checked only by its
        // result. Both foo occurrences must become bar.
        compose.waitUntil(5000) { app.editorText() == "a bar b bar" }
    }

    @Test fun closingResetsTheCount() {
        val app = open("Search", "foo")
        type("Find", "foo")
        compose.waitForText("1 of 1")
        compose.onNodeWithContentDescription("Close search").performClick()
        compose.onNodeWithText("1 of 1").assertDoesNotExist()
        // Closing must clear the editor searcher's query as well as remove the counter from the
        // screen.
        assertFalse(app.editor().searcher.hasQuery())
    }
}
