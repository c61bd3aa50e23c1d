/*
 * Holds a fixed set of interface labels, each with its text in seven languages, and turns one of
 * them into display text for a given language code. Each constant keeps its seven strings in
 * private fields, so inLanguage is the only way to read them. inLanguage gets a template through
 * localized and formats it only when arguments are passed. A few templates contain a numbered
 * placeholder and need one argument; the others are plain text. The entries hold no mutable state,
 * so any caller can use them at any time without setup.
 */
package com.brabenor.reading

import java.util.Locale

/**
 * The parameter order zh, en, ja, ko, th, vi, id must match the order of the strings in every
 * entry below and the order of the arguments passed to localized in inLanguage. Reordering any one
 * of these three without the others would put one language's text under another language's code.
 */
internal enum class UiText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String
) {
    /**
     * Different entries may share text in one language, for example SAVED, BOOKMARK and BOOKMARKS
     * all use 收藏 in zh, and DISCOVER and EXPLORE both use Khám phá in vi. They remain separate
     * constants, so callers can still tell them apart.
     */
    HOME("首页", "Home", "ホーム", "홈", "หน้าหลัก", "Trang chủ", "Beranda"),
    DISCOVER("发现", "Discover", "発見", "발견", "ค้นพบ", "Khám phá", "Temukan"),
    RESEARCH("科研", "Research", "研究", "연구", "งานวิจัย", "Nghiên cứu", "Riset"),
    EXPLORE("探索", "Explore", "探す", "탐색", "สำรวจ", "Khám phá", "Jelajahi"),
    SAVED("收藏", "Saved", "保存済み", "저장됨", "ที่บันทึกไว้", "Đã lưu", "Tersimpan"),
    SETTINGS("设置", "Settings", "設定", "설정", "การตั้งค่า", "Cài đặt", "Pengaturan"),
    ALL("全部", "All", "すべて", "전체", "ทั้งหมด", "Tất cả", "Semua"),
    THINK_TANK("智库", "Think Tank", "シンクタンク", "싱크탱크", "คลังความคิด", "Kho tri thức", "Pusat Pemikiran"),
    UPDATES("动态", "Updates", "近況", "소식", "อัปเดต", "Cập nhật", "Kabar"),
    READING_CATEGORY("读书", "Reading", "読書", "독서", "อ่านหนังสือ", "Đọc sách", "Bacaan"),
    ENLARGE_DIAGRAM("放大配图", "Enlarge diagram", "図を拡大", "그림 확대", "ขยายแผนภาพ", "Phóng to hình", "Perbesar diagram"),
    OFFLINE_ARTICLE("正文和配图可离线阅读。", "Article and diagrams available offline.", "本文と図をオフラインで閲覧できます。", "본문과 그림을 오프라인에서 읽을 수 있습니다.", "อ่านบทความและดูแผนภาพแบบออฟไลน์ได้", "Bài viết và sơ đồ có thể xem ngoại tuyến.", "Artikel dan diagram tersedia secara luring."),
    BOOKS("图书", "Books", "書籍", "도서", "หนังสือ", "Sách", "Buku"),
    MEDITATION("修悟", "Meditation", "内省と実践", "성찰과 실천", "ฝึกฝนและใคร่ครวญ", "Chiêm nghiệm", "Refleksi"),
    LIBRARY("内容馆", "Library", "ライブラリ", "콘텐츠 모음", "คลังเนื้อหา", "Thư viện", "Pustaka"),
    LIBRARY_INDEX("内容馆 / 索引", "Library / Index", "ライブラリ / 索引", "콘텐츠 모음 / 색인", "คลังเนื้อหา / ดัชนี", "Thư viện / Mục lục", "Pustaka / Indeks"),
    START_READING("从这里开始", "Start reading", "ここから読む", "여기서 시작", "เริ่มอ่าน", "Bắt đầu đọc", "Mulai membaca"),
    SELECTED_READING("精选阅读", "Selected reading", "おすすめの読み物", "추천 읽을거리", "บทอ่านคัดสรร", "Bài đọc chọn lọc", "Bacaan pilihan"),
    PERSONAL_LIBRARY("个人知识馆", "Personal library", "個人の知識ライブラリ", "개인 지식 모음", "คลังความรู้ส่วนตัว", "Thư viện cá nhân", "Pustaka pribadi"),
    RESEARCH_PRACTICE("研究与实践", "Research & practice", "研究と実践", "연구와 실천", "การวิจัยและการปฏิบัติ", "Nghiên cứu và thực hành", "Riset dan praktik"),
    /**
     * Longer entries are split over several lines, but they keep the same seven-language argument
     * order as the one-line entries.
     */
    HERO_DESCRIPTION(
        "从真实问题出发，阅读理论、模型与实践记录。",
        "Explore the theories, models and field notes that grew from real questions.",
        "現実の問いから生まれた理論、モデル、実践の記録を読む。",
        "현실의 질문에서 출발한 이론, 모델, 실천 기록을 읽어 보세요.",
        "อ่านทฤษฎี แบบจำลอง และบันทึกภาคสนามที่เริ่มต้นจากคำถามจริง",
        "Khám phá lý thuyết, mô hình và ghi chép thực địa bắt nguồn từ những câu hỏi thực tế.",
        "Jelajahi teori, model, dan catatan lapangan yang berawal dari pertanyaan nyata."
    ),
    EXPLORE_LIBRARY("探索内容", "Explore the library", "ライブラリを探す", "콘텐츠 둘러보기", "สำรวจคลังเนื้อหา", "Khám phá thư viện", "Jelajahi pustaka"),
    /**
     * In Kotlin source, \$ writes a literal dollar sign, so the stored text is %1$d, a format
     * placeholder that uses the first argument as an integer. For example,
     * ITEM_COUNT.inLanguage("en", 3) returns "3 in collection". If the argument is not an integer
     * type, String.format throws IllegalFormatConversionException.
     */
    ITEM_COUNT("%1\$d 项", "%1\$d in collection", "%1\$d 件", "%1\$d개", "%1\$d รายการ", "%1\$d mục", "%1\$d item"),
    /**
     * This entry needs one integer argument, like ITEM_COUNT. In th and vi the number comes after
     * a leading word, so each language keeps its own word order around the placeholder.
     */
    RESULT_COUNT("%1\$d 项内容", "%1\$d found", "%1\$d 件", "%1\$d개 결과", "พบ %1\$d รายการ", "Tìm thấy %1\$d mục", "%1\$d ditemukan"),
    SEARCH_HINT("搜索标题、摘要或正文", "Search title, summary or text", "タイトル・概要・本文を検索", "제목·요약·본문 검색", "ค้นหาชื่อเรื่อง สรุป หรือเนื้อหา", "Tìm tiêu đề, tóm tắt hoặc nội dung", "Cari judul, ringkasan, atau isi"),
    CLEAR_SEARCH("清除搜索", "Clear search", "検索をクリア", "검색 지우기", "ล้างการค้นหา", "Xóa tìm kiếm", "Hapus pencarian"),
    NO_MATCH("没有匹配的内容", "No matching items", "一致する項目がありません", "일치하는 항목이 없습니다", "ไม่พบรายการที่ตรงกัน", "Không tìm thấy mục phù hợp", "Tidak ada hasil yang cocok"),
    SEARCH_ADVICE("试试较短的关键词，或切换到全部。", "Try fewer words or switch to All.", "キーワードを短くするか、「すべて」に切り替えてください。", "검색어를 줄이거나 ‘전체’로 바꿔 보세요.", "ลองใช้คำค้นที่สั้นลงหรือเลือกทั้งหมด", "Thử từ khóa ngắn hơn hoặc chọn Tất cả.", "Coba kata kunci yang lebih pendek atau pilih Semua."),
    PAPERS("论文", "Papers", "論文", "논문", "บทความวิชาการ", "Bài nghiên cứu", "Makalah"),
    SKILLS("技能", "Skills", "スキル", "스킬", "ทักษะ", "Kỹ năng", "Keterampilan"),
    /**
     * This is the only entry here that tells the user to reinstall the app.
     */
    CATALOG_ERROR(
        "内容包无法读取，请重新安装。",
        "The catalog could not be read. Reinstall the app.",
        "ライブラリを読み込めません。アプリを再インストールしてください。",
        "콘텐츠를 읽을 수 없습니다. 앱을 다시 설치해 주세요.",
        "ไม่สามารถอ่านคลังเนื้อหาได้ โปรดติดตั้งแอปใหม่",
        "Không đọc được thư viện. Vui lòng cài đặt lại ứng dụng.",
        "Pustaka tidak dapat dibaca. Instal ulang aplikasi."
    ),
    READER_PLACEHOLDER("选择一篇，开始阅读", "Choose something to read", "読みたい項目を選んでください", "읽을 항목을 선택하세요", "เลือกรายการเพื่อเริ่มอ่าน", "Chọn một mục để đọc", "Pilih bacaan untuk memulai"),
    /**
     * %1$s takes the first argument as text. For example, FALLBACK_BADGE.inLanguage("ja", "en")
     * returns "原文 · en". FALLBACK_NOTICE and ENTRY_ACTIONS also take one text argument.
     */
    FALLBACK_BADGE("原文 · %1\$s", "Original · %1\$s", "原文 · %1\$s", "원문 · %1\$s", "ต้นฉบับ · %1\$s", "Bản gốc · %1\$s", "Asli · %1\$s"),
    FALLBACK_NOTICE(
        "所选语言暂未收录此条目，当前显示原文（%1\$s）。",
        "This entry is unavailable in the selected language. Showing the original (%1\$s).",
        "選択した言語の版がないため、原文（%1\$s）を表示しています。",
        "선택한 언어의 판본이 없어 원문(%1\$s)을 표시합니다.",
        "ยังไม่มีรายการนี้ในภาษาที่เลือก กำลังแสดงต้นฉบับ (%1\$s)",
        "Mục này chưa có bằng ngôn ngữ đã chọn. Đang hiển thị bản gốc (%1\$s).",
        "Entri ini belum tersedia dalam bahasa pilihan. Versi asli (%1\$s) ditampilkan."
    ),
    BACK("返回", "Back", "戻る", "뒤로", "ย้อนกลับ", "Quay lại", "Kembali"),
    CONTENTS("本文目录", "Contents", "目次", "목차", "สารบัญ", "Mục lục", "Daftar isi"),
    READING("阅读", "Reading", "閲覧", "읽기", "อ่าน", "Đọc", "Baca"),
    CLOSE_CONTENTS("关闭目录", "Close contents", "目次を閉じる", "목차 닫기", "ปิดสารบัญ", "Đóng mục lục", "Tutup daftar isi"),
    BOOKMARK("收藏", "Bookmark", "ブックマークに追加", "북마크 추가", "เพิ่มบุ๊กมาร์ก", "Đánh dấu", "Tambahkan markah"),
    REMOVE_BOOKMARK("取消收藏", "Remove bookmark", "ブックマークを削除", "북마크 삭제", "ลบบุ๊กมาร์ก", "Bỏ đánh dấu", "Hapus markah"),
    SHARE_ARTICLE("分享文章", "Share article", "記事を共有", "글 공유", "แชร์บทความ", "Chia sẻ bài viết", "Bagikan artikel"),
    ENTRY_ACTIONS("内容操作：%1\$s", "Article actions: %1\$s", "記事の操作：%1\$s", "글 작업: %1\$s", "การทำงานของบทความ: %1\$s", "Thao tác với bài viết: %1\$s", "Tindakan artikel: %1\$s"),
    READER_MORE("更多操作", "More actions", "その他の操作", "추가 작업", "การทำงานเพิ่มเติม", "Tác vụ khác", "Tindakan lainnya"),
    COPY_ARTICLE_LINK("复制文章链接", "Copy article link", "記事のリンクをコピー", "글 링크 복사", "คัดลอกลิงก์บทความ", "Sao chép liên kết bài viết", "Salin tautan artikel"),
    COPY_CHAPTER_LINK("复制章节链接", "Copy chapter link", "章のリンクをコピー", "장 링크 복사", "คัดลอกลิงก์บท", "Sao chép liên kết chương", "Salin tautan bab"),
    READER_LINK_COPIED("链接已复制", "Link copied", "リンクをコピーしました", "링크를 복사했습니다", "คัดลอกลิงก์แล้ว", "Đã sao chép liên kết", "Tautan disalin"),
    BACK_TO_TOP("回到顶部", "Back to top", "先頭へ戻る", "맨 위로", "กลับด้านบน", "Về đầu trang", "Kembali ke atas"),
    JUMP_TO_SECTION("选择一个章节，跳到对应位置。", "Choose a section to jump to it.", "見出しを選ぶと、その箇所に移動します。", "목차에서 항목을 선택하면 해당 위치로 이동합니다.", "เลือกหัวข้อเพื่อไปยังส่วนนั้น", "Chọn một đề mục để chuyển đến phần đó.", "Pilih bagian untuk langsung membacanya."),
    SOURCE_NOTE("图表、附件及最新版内容请见官网原文。", "Find figures, attachments, and the current edition on the website.", "図表、添付ファイル、最新版は公式サイトでご覧いただけます。", "그림, 첨부 파일, 최신판은 웹사이트에서 확인할 수 있습니다.", "ดูภาพประกอบ ไฟล์แนบ และฉบับล่าสุดได้ที่เว็บไซต์", "Xem hình minh họa, tệp đính kèm và bản mới nhất trên trang web.", "Lihat gambar, lampiran, dan edisi terbaru di situs web."),
    /**
     * The trailing ↗ is part of each translation and is not added by code. It appears in all seven
     * languages here and in OPEN_FULL_TEXT, OPEN_BROWSER and VISIT_WEBSITE.
     */
    OPEN_SOURCE("在浏览器阅读原文 ↗", "Read on the website ↗", "公式サイトで読む ↗", "웹사이트에서 읽기 ↗", "อ่านบนเว็บไซต์ ↗", "Đọc trên trang web ↗", "Baca di situs web ↗"),
    OVERVIEW_NOTE("此条目收录了简介。全文可在官网阅读。", "This entry includes an overview. The full text is on the website.", "この項目は概要です。全文は公式サイトで読めます。", "이 항목에는 개요가 담겨 있습니다. 전문은 웹사이트에서 읽을 수 있습니다.", "รายการนี้เป็นเนื้อหาโดยสรุป อ่านฉบับเต็มได้ที่เว็บไซต์", "Mục này là phần giới thiệu. Toàn văn có trên trang web.", "Entri ini berisi ikhtisar. Teks lengkap tersedia di situs web."),
    OPEN_FULL_TEXT("阅读全文 ↗", "Read the full text ↗", "全文を読む ↗", "전문 읽기 ↗", "อ่านฉบับเต็ม ↗", "Đọc toàn văn ↗", "Baca teks lengkap ↗"),
    FIGURE("配图", "Figure", "図版", "그림", "ภาพประกอบ", "Hình minh họa", "Gambar"),
    LINK("链接", "Link", "リンク", "링크", "ลิงก์", "Liên kết", "Tautan"),
    OPEN_BROWSER("在浏览器查看 ↗", "Open in browser ↗", "ブラウザで開く ↗", "브라우저에서 열기 ↗", "เปิดในเบราว์เซอร์ ↗", "Mở trong trình duyệt ↗", "Buka di peramban ↗"),
    NO_BROWSER("未找到浏览器", "No browser is available", "ブラウザが見つかりません", "브라우저를 찾을 수 없습니다", "ไม่พบเบราว์เซอร์", "Không có trình duyệt", "Tidak ada peramban"),
    READING_LIBRARY("我的书架", "Reading library", "マイライブラリ", "내 서재", "ชั้นหนังสือของฉัน", "Tủ sách của tôi", "Rak bacaan"),
    LIBRARY_DESCRIPTION("把值得回读的内容留在这里。", "Return to the pieces you want to read again.", "読み返したい記事をここにまとめましょう。", "다시 읽고 싶은 글을 이곳에 모아 보세요.", "เก็บเรื่องที่อยากกลับมาอ่านอีกครั้งไว้ที่นี่", "Giữ lại những bài bạn muốn đọc lại.", "Simpan tulisan yang ingin Anda baca kembali di sini."),
    BOOKMARKS("收藏", "Bookmarks", "ブックマーク", "북마크", "บุ๊กมาร์ก", "Dấu trang", "Markah"),
    EMPTY_BOOKMARKS("在文章里点一下收藏，就能在这里找到它。", "Bookmark an entry while reading to find it here later.", "記事をブックマークすると、ここに表示されます。", "읽다가 북마크한 글은 여기에 표시됩니다.", "เพิ่มบุ๊กมาร์กขณะอ่าน แล้วกลับมาดูรายการได้ที่นี่", "Đánh dấu một mục khi đọc để tìm lại tại đây.", "Tandai entri saat membaca untuk menemukannya kembali di sini."),
    RECENTLY_READ("最近阅读", "Recently read", "最近読んだ記事", "최근 읽은 글", "อ่านล่าสุด", "Đọc gần đây", "Baru dibaca"),
    EMPTY_HISTORY("打开一篇文章后，这里会记录你的阅读足迹。", "Open an entry and it will appear in your reading history.", "記事を開くと、ここに履歴が表示されます。", "글을 열면 이곳에 읽기 기록이 표시됩니다.", "เมื่อเปิดอ่านรายการ ประวัติการอ่านจะแสดงที่นี่", "Mục bạn mở sẽ xuất hiện trong lịch sử đọc tại đây.", "Entri yang Anda buka akan muncul di riwayat baca di sini."),
    READING_SETTINGS("阅读设置", "Reading settings", "読書設定", "읽기 설정", "การตั้งค่าการอ่าน", "Cài đặt đọc", "Pengaturan baca"),
    SETTINGS_DESCRIPTION("按自己的习惯阅读。", "Make the reading experience your own.", "読みやすい設定に調整しましょう。", "읽기 편한 환경으로 설정하세요.", "ปรับรูปแบบการอ่านตามความชอบของคุณ", "Tùy chỉnh cách đọc theo sở thích.", "Sesuaikan pengalaman membaca dengan preferensi Anda."),
    LANGUAGE("语言", "Language", "言語", "언어", "ภาษา", "Ngôn ngữ", "Bahasa"),
    APPEARANCE("外观", "Appearance", "外観", "화면 테마", "ลักษณะที่แสดง", "Giao diện", "Tampilan"),
    DEVICE_THEME("跟随系统", "Use device setting", "システム設定に従う", "시스템 설정 사용", "ใช้การตั้งค่าของอุปกรณ์", "Theo cài đặt thiết bị", "Ikuti pengaturan perangkat"),
    LIGHT("浅色", "Light", "ライト", "라이트", "สว่าง", "Sáng", "Terang"),
    DARK("深色", "Dark", "ダーク", "다크", "มืด", "Tối", "Gelap"),
    TEXT_SIZE("正文字号", "Article text size", "本文の文字サイズ", "본문 글자 크기", "ขนาดตัวอักษรบทความ", "Cỡ chữ bài viết", "Ukuran teks artikel"),
    COMPACT("紧凑", "Compact", "小さめ", "작게", "เล็ก", "Nhỏ", "Kecil"),
    STANDARD("标准", "Standard", "標準", "보통", "มาตรฐาน", "Tiêu chuẩn", "Standar"),
    LARGE("大字", "Large", "大きめ", "크게", "ใหญ่", "Lớn", "Besar"),
    LOCAL_SETTINGS_NOTE(
        "收藏、阅读记录和阅读设置保存在此设备上。",
        "Bookmarks, reading history, and settings are stored on this device.",
        "ブックマーク、閲覧履歴、設定はこの端末に保存されます。",
        "북마크, 읽기 기록, 설정은 이 기기에 저장됩니다.",
        "บุ๊กมาร์ก ประวัติการอ่าน และการตั้งค่าจะถูกเก็บไว้ในอุปกรณ์นี้",
        "Dấu trang, lịch sử đọc và cài đặt được lưu trên thiết bị này.",
        "Markah, riwayat baca, dan pengaturan disimpan di perangkat ini."
    ),
    CONTENT_REVISION("内容版本", "Content revision", "コンテンツの版", "콘텐츠 버전", "เวอร์ชันเนื้อหา", "Phiên bản nội dung", "Versi konten"),
    /**
     * The semicolon closes the list of constants. Kotlin requires it before the enum's member
     * functions, so any new entry must go before it.
     */
    VISIT_WEBSITE("访问官网 ↗", "Visit the website ↗", "公式サイトを開く ↗", "웹사이트 방문 ↗", "ไปที่เว็บไซต์ ↗", "Truy cập trang web ↗", "Kunjungi situs web ↗");

    /**
     * Returns this entry's text for the language code passed in. When arguments are passed, it
     * fills them into the template's placeholders. The same language tag picks both the
     * translation and the locale used for formatting.
     */
    fun inLanguage(language: String, vararg args: Any): String {
        // The seven fields are passed in constructor order. Which one becomes the template,
        // including for a code outside these seven, depends only on localized.
        val template = localized(language, zh, en, ja, ko, th, vi, id)
        // When no arguments are passed, the template is returned unchanged, so a placeholder such
        // as %1$d stays in the text and String.format never runs. This means
        // ITEM_COUNT.inLanguage("en") returns "%1$d in collection". When arguments are passed,
        // Locale.forLanguageTag turns a code such as "ko" into a Locale, and String.format uses it
        // for locale-sensitive formatting of the values. Extra arguments beyond the first are
        // ignored. Passing arguments to a template with no placeholder returns the template
        // unchanged.
        return if (args.isEmpty()) template else String.format(Locale.forLanguageTag(language), template, *args)
    }
}
