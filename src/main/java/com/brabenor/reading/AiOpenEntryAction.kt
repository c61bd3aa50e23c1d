/*
 * A no-argument callback that opens one fixed entry through onOpen.
 */
package com.brabenor.reading

private class AiOpenEntryAction(
  private val onOpen: (Entry) -> Unit,
  private val entry: Entry,
) : () -> Unit {
  override fun invoke() {
    onOpen(entry)
  }
}
