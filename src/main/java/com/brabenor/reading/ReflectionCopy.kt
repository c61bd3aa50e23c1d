/*
 * Fixed reflection-screen strings in seven languages. Each constant lists its translations in one
 * set order, and text returns the one chosen by the shared localized helper.
 */
package com.brabenor.reading

/**
 * The parameter order is the contract with localized at the end of this enum. Adding a language
 * means a new parameter, a new translation on every constant, and a matching argument in text.
 */
internal enum class ReflectionCopy(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String
) {
    Title("修悟", "Reflections", "省察", "성찰", "ข้อคิด", "Suy ngẫm", "Refleksi"),
    Library("短章文库", "Reflection library", "省察ライブラリ", "성찰 자료실", "คลังข้อคิด", "Thư viện suy ngẫm", "Pustaka refleksi"),
    Focus(
        "在经历中体悟，在日常中修行。",
        "Reflect on what you experience and practise in everyday life.",
        "経験から気づきを得て、日々の暮らしで実践する。",
        "경험에서 깨닫고 일상에서 실천하다.",
        "เรียนรู้จากประสบการณ์และฝึกตนในชีวิตประจำวัน",
        "Chiêm nghiệm từ trải nghiệm, tu dưỡng trong đời sống hằng ngày.",
        "Renungkan pengalaman, latih diri dalam keseharian."
    ),
    Introduction(
        "日常观察与思考短章",
        "Short notes on everyday observations and ideas.",
        "日常の観察と思索の短文",
        "일상의 관찰과 생각을 담은 짧은 글",
        "บันทึกสั้นจากการสังเกตและใคร่ครวญในชีวิตประจำวัน",
        "Ghi chép ngắn về quan sát và suy ngẫm trong đời sống",
        "Catatan singkat tentang pengamatan dan renungan sehari-hari"
    ),
    Featured("精选短章", "Featured reflection", "注目の短章", "주목할 만한 짧은 글", "ข้อคิดคัดสรร", "Bài suy ngẫm chọn lọc", "Refleksi pilihan"),
    Browse("按主题阅读", "Browse by theme", "テーマで読む", "주제별 읽기", "อ่านตามหัวข้อ", "Đọc theo chủ đề", "Baca per tema"),
    ThemeIndex("主题索引", "Theme index", "テーマ一覧", "주제 목록", "สารบัญตามหัวข้อ", "Danh mục chủ đề", "Indeks tema"),
    AllReflections("全部短章", "All Reflections", "すべての短章", "전체 짧은 글", "ข้อคิดทั้งหมด", "Tất cả suy ngẫm", "Semua refleksi"),
    Empty("暂无内容", "No content yet", "まだコンテンツはありません", "아직 콘텐츠가 없습니다", "ยังไม่มีเนื้อหา", "Chưa có nội dung", "Belum ada konten"),
    EmptySuggestion("可以切换栏目，看看其他内容。", "Explore another section to find something to read.", "別のセクションもご覧ください。", "다른 섹션을 살펴보세요.", "ลองเลือกหมวดหมู่อื่น", "Xem thêm ở chuyên mục khác.", "Jelajahi bagian lainnya."),
    /**
     * This holds only the unit word; the count itself is not part of the string.
     */
    Items("项", "items", "件", "개", "รายการ", "mục", "item");

    /**
     * Passes the language code and all seven translations in zh, en, ja, ko, th, vi, id order;
     * localized decides what an unlisted code returns.
     */
    fun text(language: String): String = localized(language, zh, en, ja, ko, th, vi, id)
}
