/*
 * Stateless no-op action: invoking it has no effect.
 */
package com.example.audioplayer

object ProVersionDialogEmptyAction : () -> Unit {
    override fun invoke() {}
}
