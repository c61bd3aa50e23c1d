/*
 * Gives each playlist index a null content type; out-of-range indexes still throw.
 */
package com.brabenor.reading

private class PlaylistContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
