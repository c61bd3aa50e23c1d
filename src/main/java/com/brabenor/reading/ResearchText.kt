/*
 * Holds the fixed UI strings of the research screens. Each constant carries one translation per
 * supported language, always in the order zh, en, ja, ko, th, vi, id. Callers choose a text with
 * inLanguage, which passes all seven translations to localized together with the requested
 * language code.
 */
package com.brabenor.reading

/**
 * Translations are positional. Each constant's arguments must follow the declared parameter order,
 * or the wrong language's text comes back, and adding a language means adding an argument to every
 * constant.
 */
enum class ResearchText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String,
) {
    LibraryName("研究文库", "Research library", "研究アーカイブ", "연구 자료실", "คลังงานวิจัย", "Thư viện nghiên cứu", "Perpustakaan riset"),
    Focus("利益相关者资本治理", "Stakeholder capital governance", "ステークホルダー資本ガバナンス", "이해관계자 자본 거버넌스", "การกำกับดูแลทุนของผู้มีส่วนได้ส่วนเสีย", "Quản trị vốn các bên liên quan", "Tata Kelola Modal Pemangku Kepentingan"),
    Introduction("把研究问题写清楚，把理论和方法放到实践中检验。", "Define the research question, then test theory and method in practice.", "研究課題を明確にし、理論と手法を実践の場で検証する。", "연구 질문을 명확히 하고, 이론과 방법을 실제로 적용해 검증합니다.", "กำหนดคำถามวิจัยให้ชัดเจน แล้วทดสอบทฤษฎีและวิธีการด้วยการลงมือปฏิบัติ", "Xác định rõ câu hỏi nghiên cứu, rồi kiểm nghiệm lý thuyết và phương pháp trong thực tiễn.", "Rumuskan pertanyaan riset dengan jelas, lalu uji teori dan metode dalam praktik."),
    Sections("栏目筛选", "Sections", "セクション", "섹션", "หมวดหมู่", "Chuyên mục", "Bagian"),
    Recent("近期研究", "Recent research", "最近の研究", "최근 연구", "งานวิจัยล่าสุด", "Nghiên cứu gần đây", "Riset terbaru"),
    Index("研究索引", "Research index", "研究一覧", "연구 목록", "สารบัญงานวิจัย", "Danh mục nghiên cứu", "Indeks riset"),
    Journal("研究资料", "Research Library", "研究資料", "연구 자료", "คลังงานวิจัย", "Thư viện nghiên cứu", "Perpustakaan riset"),
    ContentType("内容类型", "Content types", "コンテンツの種類", "콘텐츠 유형", "ประเภทเนื้อหา", "Loại nội dung", "Jenis konten"),
    Papers("研究论文", "Research Papers", "研究論文", "연구 논문", "บทความวิจัย", "Bài nghiên cứu", "Makalah riset"),
    PublicationStatus("稿件状态", "Publication status", "公開状況", "게재 상태", "สถานะการเผยแพร่", "Trạng thái công bố", "Status publikasi"),
    Bookshelf("书架", "Bookshelf", "本棚", "책장", "ชั้นหนังสือ", "Giá sách", "Rak buku"),
    /**
     * Count holds only the unit word for a number of items, not the number itself or a format
     * pattern.
     */
    Count("项", "items", "件", "개", "รายการ", "mục", "item"),
    Empty("暂无内容", "No content yet", "まだコンテンツはありません", "아직 콘텐츠가 없습니다", "ยังไม่มีเนื้อหา", "Chưa có nội dung", "Belum ada konten"),
    EmptyHint("可以切换栏目，看看其他内容。", "Explore another section to find something to read.", "別のセクションもご覧ください。", "다른 섹션을 살펴보세요.", "ลองเลือกหมวดหมู่อื่น", "Xem thêm ở chuyên mục khác.", "Jelajahi bagian lainnya."),
    ThinkTank("智库", "Think Tank", "シンクタンク", "싱크탱크", "คลังความคิด", "Viện nghiên cứu", "Lembaga kajian"),
    Paper("论文", "Papers", "論文", "논문", "บทความวิจัย", "Bài nghiên cứu", "Makalah");

    /**
     * The language string is passed through to localized unchanged, alongside the seven
     * translations in constructor order.
     */
    fun inLanguage(language: String): String =
        localized(language, zh, en, ja, ko, th, vi, id)
}
