/*
 * Holds the fixed interface strings for the offline downloads screen, with seven translations per
 * entry, and returns one of them by finding the locale key's position among the supportedLanguages
 * keys.
 */
package com.brabenor.reading

enum class PortableCopy(private vararg val labels: String) {
    TITLE("离线下载", "Offline downloads", "オフラインダウンロード", "오프라인 다운로드", "ดาวน์โหลดออฟไลน์", "Tải ngoại tuyến", "Unduhan offline"),
    SERVICES("服务与解决方案", "Services and solutions", "サービスとソリューション", "서비스와 솔루션", "บริการและโซลูชัน", "Dịch vụ và giải pháp", "Layanan dan solusi"),
    DOWNLOAD("下载", "Download", "ダウンロード", "다운로드", "ดาวน์โหลด", "Tải xuống", "Unduh"),
    UPDATE("更新", "Update", "更新", "업데이트", "อัปเดต", "Cập nhật", "Perbarui"),
    CURRENT("已是最新版本", "Up to date", "最新", "최신", "เป็นเวอร์ชันล่าสุด", "Đã cập nhật", "Versi terbaru"),
    INSTALLED("已下载", "Downloaded", "ダウンロード済み", "다운로드됨", "ดาวน์โหลดแล้ว", "Đã tải", "Sudah diunduh"),
    DELETE("删除", "Delete", "削除", "삭제", "ลบ", "Xóa", "Hapus"),
    CLOSE("关闭", "Close", "閉じる", "닫기", "ปิด", "Đóng", "Tutup"),
    FAILED("下载未完成，请重试。", "The download failed. Try again.", "ダウンロードに失敗しました。", "다운로드에 실패했습니다.", "ดาวน์โหลดไม่สำเร็จ", "Tải xuống thất bại.", "Unduhan gagal.");

    // Labels follow the order of the supported language keys; unknown locales use the first label.
    fun text(locale: String): String {
        // The iteration order of these keys decides which label each locale gets, so reordering
        // that map shifts every translation.
        val locales = supportedLanguages.keys
        // A missing key makes indexOf return -1, which coerceAtLeast raises to 0.
        return labels[locales.indexOf(locale).coerceAtLeast(0)]
    }
}
