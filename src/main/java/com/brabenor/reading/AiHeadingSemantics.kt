/*
 * A reusable semantics lambda that marks the node it is applied to as a heading.
 */
package com.brabenor.reading

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

private object AiHeadingSemantics : (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(semantics: SemanticsPropertyReceiver) {
    semantics.heading()
  }
}
