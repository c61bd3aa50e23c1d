/*
 * Supplies the user-facing text for a screen about published attachments in seven languages, with
 * one enum constant per message. Each constant stores its translations by position, and text picks
 * one by where a locale key sits in supportedLanguages, so the order of translations here and the
 * order of keys there must agree.
 */
package com.brabenor.reading

/**
 * Every constant passes exactly seven labels, in the same order as supportedLanguages.keys.
 */
internal enum class ReaderFileCopy(private vararg val labels: String) {
    /**
     * The columns run Chinese, English, Japanese, Korean, Thai, Vietnamese, Indonesian, so adding
     * a language means appending a label at that position in every constant.
     */
    TITLE("公开附件", "Published attachments", "公開添付ファイル", "공개 첨부 파일", "ไฟล์แนบสาธารณะ", "Tệp đính kèm công khai", "Lampiran publik"),
    MARKDOWN("官网 Markdown", "Official Markdown", "公式 Markdown", "공식 Markdown", "Markdown จากเว็บไซต์", "Markdown chính thức", "Markdown resmi"),
    DRAWIO("官网 Draw.io 源文件", "Official Draw.io source", "公式 Draw.io ソース", "공식 Draw.io 원본", "ไฟล์ต้นฉบับ Draw.io", "Tệp nguồn Draw.io chính thức", "Sumber Draw.io resmi"),
    SAVE("保存文件", "Save file", "ファイルを保存", "파일 저장", "บันทึกไฟล์", "Lưu tệp", "Simpan berkas"),
    EDIT("用副本改绘", "Edit a copy", "コピーを編集", "사본 편집", "แก้ไขสำเนา", "Sửa bản sao", "Edit salinan"),
    OPEN_EDITOR("在编辑器中打开副本", "Open copy in editor", "エディターでコピーを開く", "편집기에서 사본 열기", "เปิดสำเนาในตัวแก้ไข", "Mở bản sao trong trình sửa", "Buka salinan di editor"),
    /**
     * LICENSE through NO_EDITOR are full-sentence status messages, while the other constants are
     * short titles or button labels.
     */
    LICENSE("官网未提供下载或改绘许可。", "No download or editing permission was published.", "ダウンロードや編集の許可は公開されていません。", "다운로드 또는 편집 권한이 게시되지 않았습니다.", "ยังไม่ได้เผยแพร่สิทธิ์ดาวน์โหลดหรือแก้ไข", "Chưa công bố quyền tải xuống hoặc chỉnh sửa.", "Izin unduh atau edit belum diterbitkan."),
    UNVERIFIED("文件版次或校验信息暂缺。", "File version or verification details are unavailable.", "ファイルの版または検証情報がありません。", "파일 버전 또는 검증 정보가 없습니다.", "ไม่มีข้อมูลรุ่นหรือการตรวจสอบไฟล์", "Thiếu phiên bản hoặc thông tin xác minh tệp.", "Versi atau informasi verifikasi belum tersedia."),
    FAILED("文件未能验证或保存，请重试。", "The file could not be verified or saved. Try again.", "ファイルを検証または保存できませんでした。", "파일을 검증하거나 저장하지 못했습니다.", "ตรวจสอบหรือบันทึกไฟล์ไม่สำเร็จ", "Không thể xác minh hoặc lưu tệp. Hãy thử lại.", "Berkas tidak dapat diverifikasi atau disimpan. Coba lagi."),
    FETCH("尚无已验证的离线副本。可联网取得。", "No verified offline copy. Connect to get the file.", "検証済みのオフラインコピーがありません。", "검증된 오프라인 사본이 없습니다.", "ยังไม่มีสำเนาออฟไลน์ที่ตรวจสอบแล้ว", "Chưa có bản sao ngoại tuyến đã xác minh.", "Belum ada salinan luring terverifikasi."),
    OFFLINE("未保存离线副本，联网后可获取。", "No offline copy. Connect to get the file.", "オフラインのコピーがありません。接続後に取得できます。", "오프라인 사본이 없습니다. 연결 후 받을 수 있습니다.", "ไม่มีสำเนาออฟไลน์ เชื่อมต่อเพื่อดาวน์โหลด", "Chưa có bản sao ngoại tuyến. Hãy kết nối để tải.", "Tidak ada salinan luring. Sambungkan untuk mengunduh."),
    CACHED("已验证的离线副本可用。", "Verified copy available offline.", "検証済みコピーをオフラインで利用できます。", "검증된 사본을 오프라인에서 사용할 수 있습니다.", "มีสำเนาที่ตรวจสอบแล้วสำหรับออฟไลน์", "Có bản sao đã xác minh để dùng ngoại tuyến.", "Salinan terverifikasi tersedia luring."),
    NO_EDITOR("副本已保存。请使用支持 Draw.io 的编辑器打开。", "Copy saved. Open it in a Draw.io editor.", "コピーを保存しました。Draw.io 対応エディターで開いてください。", "사본을 저장했습니다. Draw.io 편집기로 여세요.", "บันทึกสำเนาแล้ว เปิดด้วยตัวแก้ไข Draw.io", "Đã lưu bản sao. Mở bằng trình sửa Draw.io.", "Salinan tersimpan. Buka di editor Draw.io."),
    PNG("保存 PNG", "Save PNG", "PNG を保存", "PNG 저장", "บันทึก PNG", "Lưu PNG", "Simpan PNG"),
    FIT("适屏", "Fit", "画面に合わせる", "화면에 맞춤", "พอดีหน้าจอ", "Vừa màn hình", "Pas layar");

    /**
     * Reads the label at the locale's index in supportedLanguages.keys. An unlisted locale gives
     * -1, which coerceAtLeast(0) turns into 0, so it falls back to the first (Chinese) label. A
     * key at index seven or later has no label here and would throw.
     */
    fun text(locale: String): String = labels[supportedLanguages.keys.indexOf(locale).coerceAtLeast(0)]
}
