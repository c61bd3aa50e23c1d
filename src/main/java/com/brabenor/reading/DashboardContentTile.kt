/*
 * Holds a site section title with its view count.
 */
package com.brabenor.reading

data class DashboardContentTile(val site: String, val section: String, val title: String, val views: Long)
