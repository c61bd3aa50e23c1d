/*
 * Holds the fixed interface copy for a reading and explore screen, with one constant per label,
 * heading, hint or status message. Each constant stores that text in seven languages as plain
 * string fields. Callers get the text for the current language through text, which passes the
 * language code and all seven translations to localized.
 */
package com.brabenor.reading

/**
 * The constructor parameters are positional, and their order is zh, en, ja, ko, th, vi, id. Every
 * constant below must list its strings in this same order, or each translation will be stored
 * under the wrong language field.
 */
internal enum class ExploreCopy(
    val zh: String,
    val en: String,
    val ja: String,
    val ko: String,
    val th: String,
    val vi: String,
    val id: String
) {
    /**
     * Each entry supplies exactly seven literals and no placeholders. The texts are therefore
     * complete static strings, and no constant can insert a runtime value into its wording.
     */
    ReadingIndex("阅读索引", "Reading index", "読書インデックス", "읽기 색인", "ดัชนีการอ่าน", "Chỉ mục đọc", "Indeks bacaan"),
    Title("探索", "Explore", "探索", "탐색", "สำรวจ", "Khám phá", "Jelajahi"),
    Focus("查找、回看与收藏", "Find, revisit, and save", "探す・読み返す・保存する", "찾기 · 다시 읽기 · 저장", "ค้นหา อ่านซ้ำ และบันทึก", "Tìm, đọc lại và lưu", "Cari, baca kembali, dan simpan"),
    Introduction("搜索文章、论文、图书、修悟与技能。", "Search articles, papers, books, reflections, and skills.", "記事、論文、書籍、省察、スキルを検索。", "글, 논문, 도서, 성찰 및 스킬을 찾아보세요.", "ค้นหาบทความ งานวิจัย หนังสือ ข้อคิด และทักษะ", "Tìm bài viết, bài nghiên cứu, sách, suy ngẫm và kỹ năng.", "Cari artikel, makalah, buku, refleksi, dan keterampilan."),
    SearchPrompt("输入标题或关键词", "Enter a title or keyword", "タイトルまたはキーワード", "제목 또는 검색어 입력", "ป้อนชื่อหรือคำค้น", "Nhập tiêu đề hoặc từ khóa", "Masukkan judul atau kata kunci"),
    Scan("扫一扫", "Scan QR code", "QRコードをスキャン", "QR 코드 스캔", "สแกนคิวอาร์โค้ด", "Quét mã QR", "Pindai kode QR"),
    ContinueReading("继续阅读", "Continue reading", "続きを読む", "이어서 읽기", "อ่านต่อ", "Đọc tiếp", "Lanjutkan membaca"),
    Recent("最近", "Recent", "最近の閲覧", "최근", "ล่าสุด", "Gần đây", "Terbaru"),
    RecentSummary("最近读过的内容会保存在这里。", "Pick up what you've read recently.", "最近読んだコンテンツをここで確認できます。", "최근에 읽은 콘텐츠를 여기에서 확인할 수 있습니다.", "ดูเนื้อหาที่คุณอ่านล่าสุดได้ที่นี่", "Xem lại nội dung bạn đã đọc gần đây tại đây.", "Lihat kembali konten yang baru Anda baca di sini."),
    SavedSummary("把想再读的内容留在这里。", "Keep the pieces you want to revisit.", "読み返したい記事を保存できます。", "다시 읽고 싶은 글을 저장하세요.", "เก็บเนื้อหาที่อยากกลับมาอ่าน", "Lưu những nội dung bạn muốn đọc lại.", "Simpan konten yang ingin dibaca kembali."),
    QuickAccess("常用入口", "Quick access", "クイックアクセス", "바로 가기", "ทางลัด", "Truy cập nhanh", "Akses cepat"),
    Music("音乐", "Music", "音楽", "음악", "ดนตรี", "Âm nhạc", "Musik"),
    Navigation("导航", "Navigation", "ナビゲーション", "내비게이션", "นำทาง", "Điều hướng", "Navigasi"),
    Observatory("数据观测舱", "Data observatory", "データ観測室", "데이터 관측실", "ศูนย์สังเกตการณ์ข้อมูล", "Đài quan sát dữ liệu", "Observatorium data"),
    Overview("平台运营概览", "Platform overview", "プラットフォーム運営の概要", "플랫폼 운영 개요", "ภาพรวมการดำเนินงานแพลตฟอร์ม", "Tổng quan hoạt động nền tảng", "Ikhtisar operasional platform"),
    /**
     * Longer texts are split one per line, but the seven strings still follow the zh, en, ja, ko,
     * th, vi, id order.
     */
    OverviewSummary(
        "浏览运营数据与全球访客分布",
        "Explore analytics and your global audience",
        "運営データと世界の訪問者分布を見る",
        "운영 데이터와 전 세계 방문자 분포 둘러보기",
        "ดูข้อมูลการดำเนินงานและผู้เข้าชมทั่วโลก",
        "Khám phá dữ liệu hoạt động và phân bố khách truy cập toàn cầu",
        "Jelajahi data operasional dan sebaran pengunjung global"
    ),
    Reflection("日常观察与思考短章", "Short notes on everyday observations and ideas.", "日常の観察と思索の短文", "일상의 관찰과 생각을 담은 짧은 글", "บันทึกสั้นจากการสังเกตและใคร่ครวญในชีวิตประจำวัน", "Ghi chép ngắn về quan sát và suy ngẫm trong đời sống", "Catatan singkat tentang pengamatan dan renungan sehari-hari"),
    Website("官网全文检索", "Search full text on the website", "公式サイトで全文検索", "공식 사이트에서 본문 검색", "ค้นหาเนื้อหาฉบับเต็มบนเว็บไซต์", "Tìm kiếm toàn văn trên trang web", "Cari teks lengkap di situs web"),
    Results("搜索结果", "Search results", "検索結果", "검색 결과", "ผลการค้นหา", "Kết quả tìm kiếm", "Hasil pencarian"),
    /**
     * This holds only a unit word: lowercase "items" in English, "件" in Japanese and "개" in
     * Korean. It contains no number or placeholder, so any count shown next to it has to be joined
     * in by the caller.
     */
    Items("项", "items", "件", "개", "รายการ", "mục", "item"),
    Sections("栏目筛选", "Sections", "セクション", "섹션", "หมวดหมู่", "Chuyên mục", "Bagian"),
    Searching("正在搜索正文…", "Searching article text…", "記事本文を検索中…", "본문 검색 중…", "กำลังค้นหาในเนื้อหาบทความ…", "Đang tìm trong nội dung bài viết…", "Mencari isi artikel…"),
    Limited("正文搜索范围有限", "Limited full-text search", "全文検索の対象が限定されています", "제한된 본문 검색", "ค้นหาในเนื้อหาได้บางส่วน", "Tìm kiếm toàn văn giới hạn", "Pencarian teks lengkap terbatas"),
    NoResults("没有找到相关内容", "No matching content", "該当するコンテンツはありません", "관련 콘텐츠가 없습니다", "ไม่พบเนื้อหาที่เกี่ยวข้อง", "Không tìm thấy nội dung phù hợp", "Tidak ada konten yang cocok"),
    TryShorter("试试更短的关键词，或改用栏目名称。", "Try a shorter keyword or a section name.", "短いキーワードやカテゴリー名をお試しください。", "더 짧은 검색어나 섹션 이름을 입력해 보세요.", "ลองใช้คำค้นที่สั้นลงหรือชื่อหมวดหมู่", "Thử từ khóa ngắn hơn hoặc tên chuyên mục.", "Coba kata kunci yang lebih singkat atau nama kategori."),
    /**
     * This is the longer message about partial body-text indexing, and each translation runs to
     * two sentences. It states that searching by title and summary still works.
     */
    Incomplete(
        "部分正文索引尚未更新，仍可按标题与摘要搜索。",
        "Some article text is not indexed yet. Titles and summaries are still searchable.",
        "一部の記事本文はまだ索引に含まれていません。タイトルと概要は検索できます。",
        "일부 본문은 아직 검색 색인에 없습니다. 제목과 요약은 검색할 수 있습니다.",
        "บทความบางส่วนยังไม่อยู่ในดัชนี คุณยังค้นหาจากชื่อเรื่องและบทสรุปได้",
        "Một số nội dung chưa được lập chỉ mục. Vẫn có thể tìm theo tiêu đề và tóm tắt.",
        "Sebagian isi artikel belum terindeks. Judul dan ringkasan tetap dapat dicari."
    );
    /**
     * Forwards the caller's language string unchanged, together with the seven fields in
     * declaration order. Adding a language means adding a constructor parameter, giving a new
     * string to every constant, and extending this call and the parameters of localized to match.
     */
    fun text(language: String) = localized(language, zh, en, ja, ko, th, vi, id)
}
