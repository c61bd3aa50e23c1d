/*
 * Lists dashboard detail views, each with a Chinese and an English label.
 */
package com.brabenor.reading

internal enum class DashboardDetail(val zh: String, val en: String) {
    Methodology("口径说明", "Methodology"),
    Monthly("每月关键数据", "Monthly key metrics"),
    Comparison("平台访问质量对比", "Compare platforms"),
    Sections("完整栏目明细", "All section records"),
}
