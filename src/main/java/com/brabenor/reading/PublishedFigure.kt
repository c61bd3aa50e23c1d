/*
 * Pairs an original published file and its preview with a caption.
 */
package com.brabenor.reading

data class PublishedFigure(val original: PublishedFile, val preview: PublishedFile, val caption: String)
