/*
 * Runs the given suspend action once in the caller's coroutine; any exception it throws reaches
 * the caller.
 */
package com.brabenor.reading

internal suspend fun runPortableChange(action: suspend () -> Unit) {
  action()
}
