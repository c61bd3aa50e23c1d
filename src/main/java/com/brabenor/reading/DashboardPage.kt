/*
 * Lists the dashboard pages in declaration order, each with a Chinese label, an English label and
 * a glyph; Audience and World share Compass.
 */
package com.brabenor.reading

internal enum class DashboardPage(val zh: String, val en: String, val glyph: ReaderGlyph) {
    Overview("运营总览", "Overview", ReaderGlyph.Chart),
    Content("内容表现", "Content", ReaderGlyph.Stack),
    Audience("访客与来源", "Audience & sources", ReaderGlyph.Compass),
    Terminals("终端数据", "Platforms & devices", ReaderGlyph.Terminal),
    World("世界地图", "World map", ReaderGlyph.Compass)
}
