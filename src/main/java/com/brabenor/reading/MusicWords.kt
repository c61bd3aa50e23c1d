/*
 * Holds the user-facing text for the music screen, one enum entry per label, each carrying the
 * same phrase in seven languages. A caller picks an entry and asks it for text in a language code,
 * and text hands all seven strings to localized, which decides which one is returned. Most entries
 * are fixed labels, while Description is a format template whose count still has to be filled in.
 */
package com.brabenor.reading

/**
 * Parameter order is the contract: every entry lists its strings as zh, en, ja, ko, th, vi, id,
 * and text passes them to localized in that same order, so a swapped column silently shows one
 * language under another's code.
 */
internal enum class MusicWords(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String,
) {
    Collection("聆听选集", "Listening collection", "音楽セレクション", "음악 선곡", "เพลงคัดสรร", "Tuyển tập âm nhạc", "Pilihan musik"),
    Title("音乐", "Music", "音楽", "음악", "ดนตรี", "Âm nhạc", "Musik"),
    Focus("阅读之外的旋律", "Music between the pages", "読書の合間に聴く音楽", "독서 사이, 음악 한 곡", "บทเพลงระหว่างหน้าหนังสือ", "Giai điệu giữa những trang sách", "Musik di sela halaman"),
    Back("回到探索", "Back to Explore", "探索に戻る", "탐색으로 돌아가기", "กลับไปที่สำรวจ", "Quay lại Khám phá", "Kembali ke Jelajahi"),
    Playlist("歌单", "Playlist", "プレイリスト", "재생 목록", "เพลย์ลิสต์", "Danh sách phát", "Daftar putar"),
    NowPlaying("正在播放", "Now playing", "再生中", "재생 중", "กำลังเล่น", "Đang phát", "Sedang diputar"),
    Paused("已暂停", "Paused", "一時停止中", "일시 정지됨", "หยุดชั่วคราว", "Đã tạm dừng", "Dijeda"),
    CurrentTrack("当前曲目", "Current track", "現在の曲", "현재 곡", "เพลงปัจจุบัน", "Bản nhạc hiện tại", "Lagu saat ini"),
    Progress("播放进度", "Playback position", "再生位置", "재생 위치", "ตำแหน่งการเล่น", "Vị trí phát", "Posisi pemutaran"),
    /**
     * The retry hint names the Play control, so its wording should stay in step with the Play
     * entry's labels.
     */
    Failed("音频无法播放，点播放重试。", "Audio unavailable. Tap Play to retry.", "再生できません。再生ボタンで再試行できます。", "재생할 수 없습니다. 재생 버튼을 눌러 다시 시도하세요.", "เล่นเสียงไม่ได้ แตะเล่นเพื่อลองอีกครั้ง", "Không phát được âm thanh. Chạm Phát để thử lại.", "Audio tidak dapat diputar. Ketuk Putar untuk mencoba lagi."),
    SeeTracks("查看全部曲目", "See all tracks", "すべての曲を見る", "모든 곡 보기", "ดูเพลงทั้งหมด", "Xem tất cả bài hát", "Lihat semua lagu"),
    Shuffle("随机播放", "Shuffle", "シャッフル", "무작위 재생", "สุ่มเล่น", "Phát ngẫu nhiên", "Putar acak"),
    Previous("上一首", "Previous track", "前の曲", "이전 곡", "เพลงก่อนหน้า", "Bài trước", "Lagu sebelumnya"),
    Next("下一首", "Next track", "次の曲", "다음 곡", "เพลงถัดไป", "Bài tiếp theo", "Lagu berikutnya"),
    Pause("暂停", "Pause", "一時停止", "일시 정지", "หยุดชั่วคราว", "Tạm dừng", "Jeda"),
    Play("播放", "Play", "再生", "재생", "เล่น", "Phát", "Putar"),
    /**
     * These three entries name the repeat modes (off, whole playlist, single track), and any new
     * mode needs its own entry with all seven strings.
     */
    RepeatOff("关闭循环", "Repeat off", "リピートなし", "반복 끄기", "ปิดการเล่นซ้ำ", "Tắt lặp", "Nonaktifkan ulang"),
    RepeatAll("循环歌单", "Repeat playlist", "プレイリストをリピート", "목록 반복", "เล่นซ้ำเพลย์ลิสต์", "Lặp danh sách", "Ulang daftar putar"),
    RepeatOne("单曲循环", "Repeat track", "1曲をリピート", "한 곡 반복", "เล่นซ้ำเพลงเดียว", "Lặp một bài", "Ulang satu lagu"),
    Close("关闭", "Close", "閉じる", "닫기", "ปิด", "Đóng", "Tutup"),
    Tracks("曲目", "Tracks", "曲目", "수록곡", "รายการเพลง", "Bản nhạc", "Lagu"),
    Online("选集曲目可在线播放。", "Stream the tracks in this collection.", "選曲をオンラインで再生できます。", "선곡을 온라인에서 재생할 수 있습니다.", "เล่นเพลงในชุดคัดสรรแบบออนไลน์", "Phát trực tuyến các bài trong tuyển tập.", "Putar lagu pilihan ini secara daring."),
    Empty("暂无曲目", "No tracks available", "曲がありません", "곡 없음", "ไม่มีเพลง", "Chưa có bài hát", "Belum ada lagu"),
    Loading("正在载入音频", "Loading audio", "音声を読み込み中", "오디오 로딩 중", "กำลังโหลดเสียง", "Đang tải âm thanh", "Memuat audio"),
    /**
     * %d takes the number of tracks in the playlist.
     */
    Description("最近常听的%d首歌。", "%d songs I keep coming back to.", "最近よく聴いている%d曲。", "요즘 자주 듣는 %d곡.", "%d เพลงที่ฟังบ่อยช่วงนี้", "%d bài hát tôi thường nghe gần đây.", "%d lagu yang sering saya dengarkan belakangan ini.");

    /**
     * The private fields can be read only through this call.
     */
    fun text(language: String) = localized(language, zh, en, ja, ko, th, vi, id)
}
