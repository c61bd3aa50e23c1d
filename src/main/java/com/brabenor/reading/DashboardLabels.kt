/*
 * Turns dashboard values and identifiers into display text for one language tag, picking Chinese
 * or English strings through dashboardText and formatting numbers with that tag's locale. Null
 * numbers render as an em dash, and unknown keys fall back to raw names or fixed defaults.
 */
package com.brabenor.reading

import java.text.NumberFormat
import java.util.Locale

internal class DashboardLabels(val language: String) {
    private val locale = Locale.forLanguageTag(language)
    private val decimal = NumberFormat.getNumberInstance(locale).apply { maximumFractionDigits = 2 }
    /**
     * Percentages always show exactly one decimal, so 0.1234 becomes 12.3% in English.
     */
    private val percent = NumberFormat.getPercentInstance(locale).apply {
        minimumFractionDigits = 1
        maximumFractionDigits = 1
    }
    private val integer = NumberFormat.getIntegerInstance(locale)
    fun t(zh: String, en: String) = dashboardText(language, zh, en)
    fun number(value: Long?) = value?.let(integer::format) ?: "—"
    fun percentage(value: Double?) = value?.let(percent::format) ?: "—"
    fun decimal(value: Double?, unit: String = "") = value?.let { decimal.format(it) + if (unit.isEmpty()) "" else " $unit" } ?: "—"

    fun languageName(id: String) = when (id) {
        "all" -> t("全部语言", "All languages")
        else -> supportedLanguages[id] ?: t("其他／无前缀", "Other / unprefixed")
    }

    /**
     * A Chinese fallback that differs from the key wins first; otherwise a known section is
     * translated, and an unknown one outside Chinese has its hyphenated key title-cased, so
     * reading-notes becomes Reading Notes.
     */
    fun section(key: String, fallback: String) = when {
        language == "zh" && fallback != key -> fallback
        key == "about" && fallback == "关于我" -> t("关于我", "About me")
        else -> dashboardSections[key]?.let { t(it.first, it.second) }
            ?: if (language == "zh" || fallback == key) fallback else key.split('-').joinToString(" ") { part -> part.replaceFirstChar { it.titlecase(locale) } }
    }

    /**
     * Matching ignores case and accepts Chinese or English names; anything else is returned
     * unchanged.
     */
    fun device(name: String) = when (name.lowercase(locale)) {
        "手机", "mobile" -> t("手机", "Mobile")
        "平板", "tablet" -> t("平板", "Tablet")
        "电脑", "桌面", "desktop" -> t("电脑", "Desktop")
        "电视", "smart tv" -> t("电视", "TV")
        else -> name
    }

    fun event(row: DashboardReport.CountRow) = row.name?.let { name ->
        t(row.label, dashboardEventEnglish[name] ?: name)
    } ?: row.label

    fun quality(key: String) = when (key) {
        "sampled" -> t("抽样", "Sampled")
        "subjectToThresholding" -> t("隐私阈值", "Privacy threshold")
        "dataLossFromOtherRow" -> t("其他行数据损失", "Data loss in other rows")
        else -> t("截断", "Truncated")
    }

    /**
     * Any unlisted id is shown as Windows.
     */
    fun terminal(id: String) = when (id) {
        "iphone" -> "iPhone"
        "android" -> t("安卓", "Android")
        "macos" -> "macOS"
        "web" -> t("网站", "Website")
        else -> "Windows"
    }

    fun terminalStatus(status: String) = when (status) {
        "ready" -> t("已接入 GA4", "Connected to GA4")
        "pending_setup" -> t("待接入 GA4", "GA4 setup pending")
        "awaiting_snapshot" -> t("等待统计快照更新", "Waiting for updated snapshot")
        "no_data" -> t("本期暂无数据", "No data for this period")
        else -> t("应用未开发", "App not developed")
    }
}
