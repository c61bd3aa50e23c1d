/*
 * Holds the navigation panel's user-facing strings, one constant per phrase, each with
 * translations in seven languages. Each constant keeps its translations as private constructor
 * values. The text function hands them, in a fixed order and together with the requested language
 * code, to localized, which makes the choice. navigationTitle is a shortcut for the Title
 * constant.
 */
package com.brabenor.reading

/**
 * The order of these parameters must match the order of the arguments in text, because they are
 * passed by position. Every constant has to supply all seven strings in this same order.
 */
internal enum class NavigationCopy(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String) {
    Index("资源索引", "Resource index", "リソース一覧", "자료 목록", "ดัชนีแหล่งข้อมูล", "Chỉ mục tài nguyên", "Indeks sumber daya"),
    Title("导航", "Navigation", "ナビゲーション", "내비게이션", "นำทาง", "Điều hướng", "Navigasi"),
    Focus("工具、网站与学习资料", "Tools, websites, and learning resources", "ツール・ウェブサイト・学習資料", "도구, 웹사이트, 학습 자료", "เครื่องมือ เว็บไซต์ และสื่อการเรียนรู้", "Công cụ, trang web và tài liệu học tập", "Alat, situs web, dan bahan belajar"),
    Introduction("按分类浏览资源，或直接搜索。", "Browse by category or search by keyword.", "カテゴリから探すか、キーワードで検索できます。", "카테고리별로 둘러보거나 원하는 자료를 검색하세요.", "เลือกดูตามหมวดหมู่หรือค้นหาทรัพยากรที่ต้องการ", "Duyệt theo danh mục hoặc tìm trực tiếp tài nguyên bạn cần.", "Telusuri sumber daya berdasarkan kategori atau cari langsung."),
    Categories("资源分类", "Resource categories", "リソースのカテゴリ", "자료 카테고리", "หมวดหมู่ทรัพยากร", "Danh mục tài nguyên", "Kategori sumber daya"),
    AllResources("全部资源", "All resources", "すべてのリソース", "모든 자료", "แหล่งข้อมูลทั้งหมด", "Tất cả tài nguyên", "Semua sumber daya"),
    /**
     * The placeholder lists the fields that filterDirectorySections searches: link titles,
     * summaries and URLs. Section and group titles are also searched there.
     */
    Search("搜索资源、简介或网址", "Search resources, descriptions or URLs", "名前・説明・URLで検索", "자료 이름, 설명 또는 URL 검색", "ค้นหาชื่อ คำอธิบาย หรือ URL", "Tìm tên, mô tả hoặc URL", "Cari nama, deskripsi, atau URL"),
    Clear("清空搜索", "Clear search", "検索をクリア", "검색어 지우기", "ล้างคำค้น", "Xóa tìm kiếm", "Hapus pencarian"),
    All("全部", "All", "すべて", "전체", "ทั้งหมด", "Tất cả", "Semua"),
    Results("搜索结果", "Search results", "検索結果", "검색 결과", "ผลการค้นหา", "Kết quả tìm kiếm", "Hasil pencarian"),
    Items("项", "items", "件", "개", "รายการ", "mục", "item"),
    NoResources("暂无导航资源", "No navigation resources yet", "リソースはまだありません", "아직 자료가 없습니다", "ยังไม่มีทรัพยากร", "Chưa có tài nguyên", "Belum ada sumber daya"),
    NoMatch("没有找到相关资源", "No matching resources", "該当するリソースがありません", "검색 결과가 없습니다", "ไม่พบทรัพยากรที่ตรงกัน", "Không tìm thấy tài nguyên phù hợp", "Tidak ada sumber daya yang cocok"),
    /**
     * The suggestion fits the filter's behaviour: every search term has to appear in a link's
     * text. With fewer or shorter terms, more links match.
     */
    EmptySuggestion("试试更短的关键词，或切换分类。", "Try a shorter keyword or another category.", "短いキーワードで検索するか、カテゴリを変えてみてください。", "더 짧은 검색어를 쓰거나 카테고리를 바꿔 보세요.", "ลองใช้คำค้นที่สั้นลงหรือเลือกหมวดหมู่อื่น", "Thử từ khóa ngắn hơn hoặc chọn danh mục khác.", "Coba kata kunci yang lebih pendek atau pilih kategori lain."),
    Refresh("刷新导航", "Refresh navigation", "ナビゲーションを更新", "탐색 새로 고침", "รีเฟรชลิงก์", "Làm mới danh mục", "Segarkan direktori"),
    Syncing("正在同步官网", "Syncing with the website", "公式サイトと同期中", "공식 웹사이트와 동기화 중", "กำลังซิงค์กับเว็บไซต์", "Đang đồng bộ với website", "Menyinkronkan dengan situs web"),
    Retained("暂时无法更新，仍可浏览已保存的导航。", "Unable to update. Your saved directory remains available.", "現在更新できません。保存済みのリンクは引き続き閲覧できます。", "지금은 업데이트할 수 없습니다. 저장된 링크는 계속 볼 수 있습니다.", "ยังอัปเดตไม่ได้ แต่ยังดูรายการลิงก์ที่บันทึกไว้ได้", "Chưa thể cập nhật. Bạn vẫn có thể xem danh mục đã lưu.", "Belum dapat memperbarui. Direktori tersimpan tetap dapat dibuka.");

    /**
     * Chooses among the seven stored strings by handing all of them to localized with the language
     * code. Which string comes back, including for an unknown code, is decided there.
     */
    fun text(language: String) = localized(language, zh, en, ja, ko, th, vi, id)
}

/** The Links panel title. */
internal fun navigationTitle(language: String): String = NavigationCopy.Title.text(language)
