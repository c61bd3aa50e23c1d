/*
 * Holds every fixed user-facing string of the offline reading feature, with one translation per
 * supported language in each entry. Callers pick an entry and call text with a language code,
 * which hands all seven translations to localized to get the one to show.
 */
package com.brabenor.reading

/**
 * Parameter order is zh, en, ja, ko, th, vi, id, and every entry must list its strings in exactly
 * that order, because positional arguments are never checked against the language they hold.
 */
internal enum class OfflineLabel(
    val zh: String,
    val en: String,
    val ja: String,
    val ko: String,
    val th: String,
    val vi: String,
    val id: String
) {
    CACHE("离线阅读缓存", "Offline reading cache", "オフライン閲覧キャッシュ", "오프라인 읽기 캐시", "แคชสำหรับอ่านออฟไลน์", "Bộ nhớ đệm đọc ngoại tuyến", "Cache baca luring"),
    DOWNLOAD("下载离线资料", "Download for offline use", "オフライン用にダウンロード", "오프라인용 다운로드", "ดาวน์โหลดไว้อ่านออฟไลน์", "Tải xuống để đọc ngoại tuyến", "Unduh untuk penggunaan luring"),
    DOWNLOADED("附件已下载", "Attachments downloaded", "添付ファイルをダウンロード済み", "첨부 파일 다운로드 완료", "ดาวน์โหลดไฟล์แนบแล้ว", "Đã tải tệp đính kèm", "Lampiran sudah diunduh"),
    DOWNLOADING("正在下载", "Downloading", "ダウンロード中", "다운로드 중", "กำลังดาวน์โหลด", "Đang tải xuống", "Mengunduh"),
    RETRY("重试未下载文件", "Retry remaining files", "残りのファイルを再試行", "남은 파일 다시 다운로드", "ลองดาวน์โหลดไฟล์ที่เหลืออีกครั้ง", "Thử tải lại các tệp còn lại", "Coba lagi berkas yang tersisa"),
    /**
     * This message asks the user to try again, which matches the RETRY label above.
     */
    PARTIAL("部分文件未能下载，请检查网络后重试。", "Some files could not be downloaded. Check your connection and retry.", "一部のファイルを取得できませんでした。接続を確認して再試行してください。", "일부 파일을 다운로드하지 못했습니다. 연결을 확인하고 다시 시도하세요.", "ดาวน์โหลดไฟล์บางรายการไม่ได้ ตรวจสอบการเชื่อมต่อแล้วลองอีกครั้ง", "Không tải được một số tệp. Kiểm tra kết nối rồi thử lại.", "Beberapa berkas gagal diunduh. Periksa koneksi lalu coba lagi."),
    OPEN_LOCAL("打开离线文件", "Open offline file", "保存済みファイルを開く", "저장한 파일 열기", "เปิดไฟล์ออฟไลน์", "Mở tệp ngoại tuyến", "Buka berkas luring"),
    NO_VIEWER("请安装支持此文件格式的应用。", "Install an app that can open this file type.", "この形式に対応したアプリをインストールしてください。", "이 파일 형식을 지원하는 앱을 설치하세요.", "โปรดติดตั้งแอปที่เปิดไฟล์ประเภทนี้ได้", "Hãy cài ứng dụng hỗ trợ loại tệp này.", "Instal aplikasi yang mendukung jenis berkas ini."),
    DELETE("删除缓存", "Delete cache", "キャッシュを削除", "캐시 삭제", "ลบแคช", "Xóa bộ nhớ đệm", "Hapus cache"),
    KEEP("继续保留", "Keep files", "保持する", "계속 보관", "เก็บไฟล์ไว้", "Giữ lại tệp", "Simpan berkas"),
    CANCEL("取消", "Cancel", "キャンセル", "취소", "ยกเลิก", "Hủy", "Batal"),
    /**
     * The 200 MB figure is written into each translation, so a different limit means editing all
     * seven strings.
     */
    OVER("离线阅读缓存已超过 200 MB", "Offline reading cache exceeds 200 MB", "オフライン閲覧キャッシュが 200 MB を超えました", "오프라인 읽기 캐시가 200 MB를 초과했습니다", "แคชสำหรับอ่านออฟไลน์เกิน 200 MB แล้ว", "Bộ nhớ đệm đọc ngoại tuyến đã vượt 200 MB", "Cache baca luring melebihi 200 MB"),
    DETAILS("清理会删除已下载的图书、图片和附件，内置正文、收藏和阅读进度会保留。", "Clearing removes downloaded books, images and attachments. Built-in articles, bookmarks and reading progress are kept.", "ダウンロードした書籍、画像、添付ファイルを削除します。内蔵記事、ブックマーク、閲覧位置は保持されます。", "다운로드한 책, 이미지와 첨부 파일을 삭제합니다. 기본 글, 북마크와 읽기 위치는 유지됩니다.", "ระบบจะลบหนังสือ รูป และไฟล์แนบที่ดาวน์โหลด โดยเก็บบทความในแอป บุ๊กมาร์ก และตำแหน่งที่อ่านไว้", "Thao tác này xóa sách, ảnh và tệp đính kèm đã tải. Bài viết có sẵn, dấu trang và tiến độ đọc vẫn được giữ.", "Buku, gambar, dan lampiran unduhan akan dihapus. Artikel bawaan, penanda, dan progres baca tetap tersimpan."),
    CLEAR_FAILED("部分文件未能删除，请重试。", "Some files could not be deleted. Try again.", "一部のファイルを削除できませんでした。再試行してください。", "일부 파일을 삭제하지 못했습니다. 다시 시도하세요.", "ลบบางไฟล์ไม่ได้ โปรดลองอีกครั้ง", "Không xóa được một số tệp. Hãy thử lại.", "Beberapa berkas gagal dihapus. Coba lagi.");

    /**
     * Passes the seven translations in constructor order, so adding a language needs a new
     * constructor parameter, a new string in every entry and a new argument here.
     */
    fun text(language: String) = localized(language, zh, en, ja, ko, th, vi, id)
}
