/*
 * Holds the fixed interface text for an updates page, with each constant carrying its wording in
 * seven languages. inLanguage passes the requested language code and all seven strings to
 * localized, which returns the text to show.
 */
package com.brabenor.reading

/**
 * The seven translations are positional, in the order zh, en, ja, ko, th, vi, id. A new constant
 * must give all seven in that order, because two swapped strings still compile but show the wrong
 * language.
 */
internal enum class UpdatesText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String
) {
    FIELD_NOTES("实践札记", "Field notes", "実践ノート", "현장 노트", "บันทึกภาคสนาม", "Ghi chép từ thực tế", "Catatan lapangan"),
    TITLE("动态", "Updates", "更新情報", "소식", "อัปเดต", "Cập nhật", "Pembaruan"),
    FOCUS("工作、生活与旅途", "Work, life, and travel", "仕事と暮らし、旅", "일, 일상, 여행", "งาน ชีวิต และการเดินทาง", "Công việc, cuộc sống và những chuyến đi", "Kerja, keseharian, dan perjalanan"),
    INTRO("记录正在做的事、读过的书，以及路上的见闻。", "Notes on work in progress, books I have read, and things seen along the way.", "取り組んでいる仕事、読んだ本、旅先で見聞きしたことを記録します。", "지금 하는 일, 읽은 책, 길 위에서 보고 들은 것을 기록합니다.", "บันทึกเรื่องงานที่กำลังทำ หนังสือที่อ่าน และสิ่งที่พบเห็นระหว่างทาง", "Ghi lại những việc đang làm, những cuốn sách đã đọc và những điều bắt gặp trên đường.", "Catatan tentang pekerjaan yang sedang dijalani, buku yang telah dibaca, dan hal-hal yang ditemui di perjalanan."),
    FACETS("动态分类", "Update categories", "更新の分類", "소식 분류", "หมวดหมู่อัปเดต", "Danh mục cập nhật", "Kategori pembaruan"),
    FEATURED("最新一篇", "Latest story", "最新の記事", "최신 글", "บทความล่าสุด", "Bài mới nhất", "Tulisan terbaru"),
    RECENT("近期动态", "Recent Updates", "最近の更新", "최근 소식", "อัปเดตล่าสุด", "Cập nhật gần đây", "Pembaruan terkini"),
    /**
     * Holds only a unit word with no number, so English reads "items" whatever the count.
     */
    COUNT("项", "items", "件", "개", "รายการ", "mục", "item"),
    EMPTY("暂无内容", "No content yet", "まだコンテンツはありません", "아직 콘텐츠가 없습니다", "ยังไม่มีเนื้อหา", "Chưa có nội dung", "Belum ada konten"),
    EMPTY_HINT("可以切换栏目，看看其他内容。", "Explore another section to find something to read.", "別のセクションもご覧ください。", "다른 섹션을 살펴보세요.", "ลองเลือกหมวดหมู่อื่น", "Xem thêm ở chuyên mục khác.", "Jelajahi bagian lainnya.");

    /**
     * Passes the fields in the same order as the constructor declares them.
     */
    fun inLanguage(language: String): String = localized(language, zh, en, ja, ko, th, vi, id)
}
