/*
 * Holds the user-facing text for the recent-reading and saved-items screens, with each constant
 * carrying one translation per supported language. A caller picks a constant and calls inLanguage
 * with a language code. That call hands the code and all seven translations to localized, which
 * chooses the string to show. The constants fall into headings and intros, empty-state messages,
 * display styles, sort orders and a few standalone labels.
 */
package com.brabenor.reading

/**
 * The constructor parameter order is the order every constant's arguments must follow: Chinese,
 * English, Japanese, Korean, Thai, Vietnamese, Indonesian. A string put in the wrong slot still
 * compiles but appears under the wrong language.
 */
internal enum class SavedCopy(
    val zh: String,
    val en: String,
    val ja: String,
    val ko: String,
    val th: String,
    val vi: String,
    val id: String
) {
    /**
     * Navigation and heading labels come first. Recent and Saved entries mostly come in twins, one
     * for each list, so adding a label for one list usually calls for a matching entry for the
     * other.
     */
    Back("回到探索", "Back to Explore", "探索に戻る", "탐색으로 돌아가기", "กลับไปที่สำรวจ", "Quay lại Khám phá", "Kembali ke Jelajahi"),
    RecentOptions("最近选项", "Recent options", "閲覧履歴の設定", "최근 읽기 옵션", "ตัวเลือกประวัติการอ่าน", "Tùy chọn lịch sử đọc", "Opsi riwayat bacaan"),
    SavedOptions("收藏选项", "Saved options", "保存済みの表示設定", "저장 항목 옵션", "ตัวเลือกรายการที่บันทึก", "Tùy chọn mục đã lưu", "Opsi simpanan"),
    History("阅读记录", "Reading history", "閲覧履歴", "읽기 기록", "ประวัติการอ่าน", "Lịch sử đọc", "Riwayat membaca"),
    SavedLibrary("收藏索引", "Saved library", "保存リスト", "저장 목록", "ดัชนีรายการที่บันทึก", "Danh mục đã lưu", "Daftar tersimpan"),
    Recent("最近", "Recent", "最近の閲覧", "최근", "ล่าสุด", "Gần đây", "Terbaru"),
    Saved("收藏", "Saved", "保存済み", "저장함", "บันทึกแล้ว", "Đã lưu", "Tersimpan"),
    RecentFocus("从上次停下的地方继续", "Pick up where you left off", "前回の続きから読む", "마지막으로 읽던 곳부터 이어서", "อ่านต่อจากจุดที่ค้างไว้", "Đọc tiếp từ chỗ bạn dừng lại", "Lanjutkan dari bagian terakhir"),
    SavedFocus("留待重读的内容", "For a second read", "もう一度読みたいもの", "다시 읽고 싶은 글", "เนื้อหาที่เก็บไว้อ่านอีกครั้ง", "Những nội dung để đọc lại", "Pilihan untuk dibaca kembali"),
    /**
     * The intro lines describe how each list is organised: recent items by the date they were
     * read, saved items by section.
     */
    RecentIntro("按阅读日期回看打开过的内容。", "Revisit what you opened by the date you read it.", "開いたコンテンツを閲覧日ごとに振り返れます。", "열어 본 콘텐츠를 읽은 날짜별로 다시 찾아보세요.", "ย้อนดูเนื้อหาที่เคยเปิดตามวันที่อ่าน", "Xem lại nội dung đã mở theo ngày đọc.", "Temukan kembali konten yang telah dibuka berdasarkan tanggal baca."),
    SavedIntro("按栏目查找收藏，随时回到正文。", "Find saved items by section and return to the full text.", "カテゴリから保存した項目を探し、本文に戻れます。", "분야별로 저장한 항목을 찾아 본문을 다시 열 수 있습니다.", "ค้นหารายการที่บันทึกตามหมวดหมู่ แล้วกลับไปอ่านเนื้อหาฉบับเต็ม", "Tìm nội dung đã lưu theo chuyên mục và mở lại bài đầy đủ.", "Temukan item tersimpan berdasarkan kategori dan buka kembali teks lengkapnya."),
    /**
     * The empty-state titles and hints are paired the same way. Each hint names the action that
     * fills its list: opening an article for the recent list, bookmarking while reading for the
     * saved list.
     */
    RecentEmpty("最近还没有阅读记录", "No recent reading yet", "閲覧履歴はまだありません", "아직 읽기 기록이 없습니다", "ยังไม่มีประวัติการอ่าน", "Chưa có lịch sử đọc", "Belum ada riwayat bacaan"),
    SavedEmpty("还没有收藏", "No saved items yet", "保存済みの項目はありません", "저장한 항목이 없습니다", "ยังไม่มีรายการที่บันทึก", "Chưa có mục đã lưu", "Belum ada item tersimpan"),
    RecentEmptyHint("打开一篇内容后，就能在这里找到它。", "Open an article to find it here later.", "記事を開くと、ここに表示されます。", "콘텐츠를 열면 여기에 표시됩니다.", "เมื่อเปิดอ่านเนื้อหาแล้ว เนื้อหาจะแสดงที่นี่", "Nội dung sẽ xuất hiện ở đây sau khi bạn mở đọc.", "Konten akan muncul di sini setelah Anda membukanya."),
    SavedEmptyHint("阅读时点一下书签，下次就能从这里找到。", "Bookmark a piece while reading to find it here.", "読んでいる記事を保存すると、ここで見つけられます。", "읽는 글을 북마크하면 여기에서 다시 찾을 수 있습니다.", "แตะบุ๊กมาร์กขณะอ่านเพื่อกลับมาหาได้ที่นี่", "Đánh dấu khi đọc để tìm lại ở đây.", "Tandai saat membaca agar mudah ditemukan di sini."),
    /**
     * Compact through Grid name the display styles that Display heads.
     */
    Compact("紧凑列表", "Compact list", "コンパクトリスト", "간단한 목록", "รายการแบบย่อ", "Danh sách gọn", "Daftar ringkas"),
    Summary("摘要列表", "Summary list", "要約付きリスト", "요약이 있는 목록", "รายการพร้อมบทสรุป", "Danh sách có tóm tắt", "Daftar dengan ringkasan"),
    Illustrated("图文列表", "Illustrated list", "画像付きリスト", "이미지가 있는 목록", "รายการพร้อมภาพ", "Danh sách có ảnh", "Daftar bergambar"),
    Grid("双列网格", "Two-column grid", "2列グリッド", "2열 그리드", "ตารางสองคอลัมน์", "Lưới hai cột", "Kisi dua kolom"),
    /**
     * Default, the three date pairs and Title are the choices that Sort heads. Each date criterion
     * is split into a newest-first entry and an oldest-first entry, so adding a criterion means
     * adding two constants.
     */
    Default("默认", "Default", "既定", "기본값", "ค่าเริ่มต้น", "Mặc định", "Bawaan"),
    ReadNewest("阅读日期（最新优先）", "Date read (newest first)", "閲覧日（新しい順）", "읽은 날짜(최신순)", "วันที่อ่าน (ใหม่ที่สุดก่อน)", "Ngày đọc (mới nhất trước)", "Tanggal dibaca (terbaru dahulu)"),
    ReadOldest("阅读日期（最早优先）", "Date read (oldest first)", "閲覧日（古い順）", "읽은 날짜(오래된순)", "วันที่อ่าน (เก่าที่สุดก่อน)", "Ngày đọc (cũ nhất trước)", "Tanggal dibaca (terlama dahulu)"),
    AddedNewest("添加日期（最新优先）", "Date added (newest first)", "追加日の新しい順", "추가일 최신순", "วันที่เพิ่ม (ใหม่ไปเก่า)", "Ngày thêm (mới nhất trước)", "Tanggal ditambahkan (terbaru)"),
    AddedOldest("添加日期（最早优先）", "Date added (oldest first)", "追加日の古い順", "추가일 오래된순", "วันที่เพิ่ม (เก่าไปใหม่)", "Ngày thêm (cũ nhất trước)", "Tanggal ditambahkan (terlama)"),
    PublishedNewest("发布日期（最新优先）", "Publication date (newest first)", "公開日の新しい順", "게시일 최신순", "วันที่เผยแพร่ (ใหม่ไปเก่า)", "Ngày đăng (mới nhất trước)", "Tanggal terbit (terbaru)"),
    PublishedOldest("发布日期（最早优先）", "Publication date (oldest first)", "公開日の古い順", "게시일 오래된순", "วันที่เผยแพร่ (เก่าไปใหม่)", "Ngày đăng (cũ nhất trước)", "Tanggal terbit (terlama)"),
    Title("标题", "Title", "タイトル", "제목", "ชื่อเรื่อง", "Tiêu đề", "Judul"),
    Display("显示样式", "Display style", "表示形式", "표시 방식", "รูปแบบการแสดงผล", "Kiểu hiển thị", "Tampilan"),
    Sort("排序", "Sort by", "並び替え", "정렬", "เรียงตาม", "Sắp xếp theo", "Urutkan menurut"),
    /**
     * AllSaved and RemoveHistory are single action or filter labels, with no twin for the other
     * list.
     */
    AllSaved("全部收藏", "All saved items", "すべての保存項目", "저장한 항목 전체", "รายการที่บันทึกทั้งหมด", "Tất cả mục đã lưu", "Semua item tersimpan"),
    RemoveHistory("移除阅读记录", "Remove from history", "閲覧履歴から削除", "읽기 기록에서 제거", "นำออกจากประวัติการอ่าน", "Xóa khỏi lịch sử đọc", "Hapus dari riwayat bacaan"),
    /**
     * Items is a bare count unit with no number in it, so callers place it beside a count
     * themselves. The order of number and word is not fixed here.
     */
    Items("项", "items", "件", "개", "รายการ", "mục", "item");

    /**
     * The seven properties are passed by position in constructor order, so localized must accept
     * them in that same order. What comes back for a code outside these seven depends on
     * localized.
     */
    fun inLanguage(language: String): String = localized(language, zh, en, ja, ko, th, vi, id)
}
