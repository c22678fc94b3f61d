/*
 * A shared no-argument callback whose invocation does nothing at all.
 */
package de.calnovia.texslate.ui

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
