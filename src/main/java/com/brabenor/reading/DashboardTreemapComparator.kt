package com.brabenor.reading

// Orders tiles by views, largest first.
private class DashboardTreemapComparator : Comparator<DashboardContentTile> {
    /**
     * Swapping right and left sorts descending; equal views compare as zero.
     */
    override fun compare(left: DashboardContentTile, right: DashboardContentTile) =
        compareValues(right.views, left.views)
}
