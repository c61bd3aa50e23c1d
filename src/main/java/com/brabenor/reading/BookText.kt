/*
 * Holds the app's reading-screen texts, each enum constant carrying one translation per supported
 * language. A caller asks a constant for its text through inLanguage, which passes the language
 * tag and all seven translations to localized to pick a pattern, then fills in any arguments with
 * String.format. Constants that take numbers, such as section counts and positions, keep
 * %1$d-style placeholders in every translation.
 */
package com.brabenor.reading

import java.util.Locale

/**
 * The seven constructor parameters, the order of texts in every constant below, and the order of
 * arguments passed to localized must all agree, since all three are matched by position only.
 */
enum class BookText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String
) {
    /**
     * Each constant lists its texts in constructor order: Chinese, English, Japanese, Korean,
     * Thai, Vietnamese, Indonesian.
     */
    OFFLINE_EDITION("离线版", "Offline edition", "オフライン版", "오프라인판", "ฉบับออฟไลน์", "Bản ngoại tuyến", "Edisi luring"),
    CHINESE_ORIGINAL("中文原文", "Chinese original", "中国語原文", "중국어 원문", "ต้นฉบับภาษาจีน", "Bản gốc tiếng Trung", "Naskah asli berbahasa Tionghoa"),
    DOWNLOAD_BOOK("下载全书", "Download full book", "全巻をダウンロード", "책 전체 다운로드", "ดาวน์โหลดทั้งเล่ม", "Tải toàn bộ sách", "Unduh buku lengkap"),
    DOWNLOAD_DETAILS(
        "保存全书正文和配图，断网也能在应用内阅读。",
        "Save the full text and illustrations to read in the app offline.",
        "全文と図版を保存し、オフラインでアプリ内から読めます。",
        "본문과 그림을 저장해 오프라인에서도 앱에서 읽을 수 있습니다.",
        "บันทึกเนื้อหาและภาพประกอบทั้งเล่มเพื่ออ่านในแอปแบบออฟไลน์",
        "Lưu toàn văn và hình minh họa để đọc ngoại tuyến trong ứng dụng.",
        "Simpan teks lengkap dan ilustrasi untuk dibaca luring di aplikasi."
    ),
    DOWNLOADING_BOOK("正在下载全书", "Downloading book", "書籍をダウンロード中", "책 다운로드 중", "กำลังดาวน์โหลดหนังสือ", "Đang tải sách", "Mengunduh buku"),
    RETRY_BOOK("重试下载", "Retry download", "再ダウンロード", "다운로드 다시 시도", "ลองดาวน์โหลดอีกครั้ง", "Thử tải lại", "Coba unduh lagi"),
    DOWNLOAD_ERROR(
        "未能保存完整图书，请检查网络或设备空间后重试。",
        "The full book could not be saved. Check your connection or storage, then retry.",
        "書籍を完全に保存できませんでした。接続または空き容量を確認して再試行してください。",
        "책 전체를 저장하지 못했습니다. 연결 또는 저장 공간을 확인하고 다시 시도하세요.",
        "บันทึกหนังสือได้ไม่ครบ โปรดตรวจสอบการเชื่อมต่อหรือพื้นที่ว่างแล้วลองอีกครั้ง",
        "Chưa lưu được toàn bộ sách. Hãy kiểm tra kết nối hoặc dung lượng rồi thử lại.",
        "Buku lengkap belum tersimpan. Periksa koneksi atau ruang penyimpanan, lalu coba lagi."
    ),
    CHAPTER_ERROR("本节无法读取，请重新下载全书。", "This section could not be read. Download the book again.", "このセクションを読み込めません。書籍を再度ダウンロードしてください。", "이 절을 읽을 수 없습니다. 책을 다시 다운로드하세요.", "อ่านส่วนนี้ไม่ได้ โปรดดาวน์โหลดหนังสืออีกครั้ง", "Không thể đọc phần này. Hãy tải lại sách.", "Bagian ini tidak dapat dibaca. Unduh kembali bukunya."),
    DIAGRAM("书内插图", "Book illustration", "書籍の図版", "책 속 그림", "ภาพประกอบในหนังสือ", "Hình minh họa trong sách", "Ilustrasi buku"),
    DIAGRAM_ERROR("暂时无法显示这张插图。", "This illustration could not be displayed.", "この図版を表示できませんでした。", "이 그림을 표시할 수 없습니다.", "ไม่สามารถแสดงภาพประกอบนี้ได้", "Không thể hiển thị hình minh họa này.", "Ilustrasi ini tidak dapat ditampilkan."),
    READ_BOOK("阅读全书", "Read full book", "全巻を読む", "책 전체 읽기", "อ่านทั้งเล่ม", "Đọc toàn bộ sách", "Baca buku lengkap"),
    RESUME_BOOK("继续阅读", "Continue reading", "続きを読む", "이어서 읽기", "อ่านต่อ", "Đọc tiếp", "Lanjutkan membaca"),
    /**
     * Needs one integer argument. If the English pattern is chosen, inLanguage("en", 12) gives "12
     * reading sections".
     */
    CHAPTER_COUNT("%1\$d 个阅读单元", "%1\$d reading sections", "%1\$d セクション", "읽기 단위 %1\$d개", "%1\$d ส่วน", "%1\$d phần", "%1\$d bagian"),
    BOOK_CONTENTS("全书目录", "Book contents", "書籍の目次", "책 목차", "สารบัญหนังสือ", "Mục lục sách", "Daftar isi buku"),
    PREVIOUS("上一节", "Previous", "前の節", "이전 절", "ส่วนก่อนหน้า", "Phần trước", "Sebelumnya"),
    NEXT("下一节", "Next", "次の節", "다음 절", "ส่วนถัดไป", "Phần tiếp theo", "Berikutnya"),
    /**
     * Needs two integer arguments, filled in order. Only the Chinese pattern adds words; for the
     * others, 3 and 10 give "3 / 10".
     */
    POSITION("第 %1\$d / %2\$d 节", "%1\$d / %2\$d", "%1\$d / %2\$d", "%1\$d / %2\$d", "%1\$d / %2\$d", "%1\$d / %2\$d", "%1\$d / %2\$d"),
    FIND_CHAPTER("查找章节", "Find a section", "セクションを検索", "절 찾기", "ค้นหาส่วน", "Tìm phần", "Cari bagian"),
    NO_CHAPTERS_MATCH("没有匹配的章节", "No sections match", "一致するセクションはありません", "일치하는 절이 없습니다", "ไม่มีส่วนที่ตรงกัน", "Không có phần nào khớp", "Tidak ada bagian yang cocok"),
    CHAPTER_END("本节完", "End of section", "この節はここまで", "이 절의 끝", "จบส่วนนี้", "Hết phần này", "Akhir bagian");

    /**
     * Returns the selected pattern unchanged when no arguments are given. Otherwise it formats the
     * pattern with them.
     */
    fun inLanguage(language: String, vararg args: Any): String {
        val pattern = localized(language, zh, en, ja, ko, th, vi, id)
        // Skipping format when args is empty means a placeholder pattern called without arguments
        // comes back with its %1$d text still in it. A non-integer argument for %d makes
        // String.format throw IllegalFormatConversionException. The language tag also sets the
        // locale used for locale-sensitive formatting.
        return if (args.isEmpty()) pattern else String.format(Locale.forLanguageTag(language), pattern, *args)
    }
}
