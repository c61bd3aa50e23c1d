/*
 * Holds one chart value for a site, date and segment.
 */
package com.brabenor.reading

import java.time.LocalDate

data class DashboardChartPoint(val site: String, val date: LocalDate, val segment: Int, val value: Long)
