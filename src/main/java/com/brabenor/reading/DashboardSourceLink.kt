/*
 * Links a traffic source to a site with its session count.
 */
package com.brabenor.reading

data class DashboardSourceLink(val source: String, val site: String, val sessions: Long)
