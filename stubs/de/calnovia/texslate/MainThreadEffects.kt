package de.calnovia.texslate

// Host for the screen's coroutines (start command and tests): on a device a coroutine of the
// screen goes on on the main thread after its IO work, while the compose rule's default test
// dispatcher is unconfined and goes on on the IO worker. This rule gives the screen a standard test
// dispatcher instead: its queue runs on the main thread whenever the rule waits for the app to be
// idle, as a device's main looper runs what is posted to it. The dispatcher is handed to the rule's
// clock without being put into the screen's coroutine context: there, beside the rule's own
// interceptor, it would keep withContext(Dispatchers.IO) on the main thread.

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The compose rule for MainActivity: the screen's coroutines go on on the main thread. */
@OptIn(ExperimentalTestApi::class)
fun createMainThreadComposeRule(): ComposeTestRule {
    val dispatcher = StandardTestDispatcher()
    val rule = createEmptyComposeRule(ClockDispatcher(dispatcher))
    // Robolectric asks Espresso's idling resources on the main thread each time the rule waits.
    val queue = object : IdlingResource {
        override fun getName() = "main thread coroutines"
        override fun isIdleNow(): Boolean {
            dispatcher.scheduler.runCurrent()
            return true
        }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    }
    return object : ComposeTestRule by rule {
        override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
            override fun evaluate() {
                IdlingRegistry.getInstance().register(queue)
                try {
                    base.evaluate()
                } finally {
                    IdlingRegistry.getInstance().unregister(queue)
                }
            }
        }, description)
    }
}

/** Answers the rule's lookup of its dispatcher; adds nothing when the rule builds its context. */
private class ClockDispatcher(private val dispatcher: TestDispatcher) : CoroutineContext {
    @Suppress("UNCHECKED_CAST")
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (key === ContinuationInterceptor) dispatcher as E else null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = EmptyCoroutineContext
}
