/*
 * Holds the fixed labels and notes for a map of active users by country or region, with one
 * translation per entry for each of seven languages. A caller picks an entry and calls text with a
 * language code. text passes that code and all seven translations to localized, which makes the
 * choice. The entries hold only immutable strings, so calls can happen in any order.
 */
package com.brabenor.reading

/**
 * The order of the constructor parameters (zh, en, ja, ko, th, vi, id) must match the argument
 * order in text, because localized receives the translations by position. To add a language, add a
 * parameter here, add a string to every entry and add an argument to the localized call.
 */
internal enum class MapCopy(
    private val zh: String, private val en: String, private val ja: String, private val ko: String,
    private val th: String, private val vi: String, private val id: String
) {
    /**
     * Explains the map's two visual encodings: ring area for user counts and lines for links to
     * the platform.
     */
    Legend("光环面积表示国家／地区活跃用户分项；连线表示与平台的统计关系", "Ring area indicates active users by region. Lines connect report regions to their sites.", "光輪の面積は国・地域別アクティブユーザー数、線はプラットフォームとの統計上の関係を示します。", "광륜 면적은 국가·지역별 활성 사용자 수를, 선은 플랫폼과의 통계적 관계를 나타냅니다.", "พื้นที่วงแสงแสดงจำนวนผู้ใช้ที่ใช้งานตามประเทศหรือภูมิภาค เส้นแสดงความสัมพันธ์เชิงสถิติกับแพลตฟอร์ม", "Diện tích vòng sáng thể hiện người dùng hoạt động theo quốc gia/vùng; đường nối thể hiện quan hệ thống kê với nền tảng.", "Luas lingkar cahaya mewakili pengguna aktif per negara/wilayah; garis menunjukkan hubungan statistik dengan platform."),
    Title("世界访客网络", "Global visitor network", "世界の訪問者ネットワーク", "세계 방문자 네트워크", "เครือข่ายผู้เข้าชมทั่วโลก", "Mạng lưới khách truy cập toàn cầu", "Jaringan pengunjung dunia"),
    Subtitle("GA4 国家／地区汇总 · 非实时访问轨迹", "GA4 by country or region · Non-realtime snapshot", "国・地域別アクティブユーザー · 光輪と線の大きさは統計値を表します", "국가·지역별 활성 사용자 · 광륜과 선의 크기는 통계량", "ผู้ใช้ที่ใช้งานตามประเทศหรือภูมิภาค · ขนาดวงแสงและเส้นแสดงจำนวน", "Người dùng hoạt động theo quốc gia/vùng · Kích thước vòng và đường thể hiện số liệu", "Pengguna aktif per negara/wilayah · Ukuran lingkar dan garis mewakili jumlah"),
    /**
     * Pause and Play label the same region-playback control in its two opposite states.
     */
    Pause("暂停地区回放", "Pause region playback", "地域表示を一時停止", "지역 재생 일시 정지", "หยุดการแสดงภูมิภาคชั่วคราว", "Tạm dừng trình chiếu khu vực", "Jeda tampilan wilayah"),
    Play("播放地区回放", "Play regions", "地域表示を再生", "지역 재생 시작", "เล่นการแสดงภูมิภาค", "Phát trình chiếu khu vực", "Putar tampilan wilayah"),
    /**
     * This is a fragment meant to follow a count. The zh and ko strings begin with a counter word,
     * so the number must come right before this text.
     */
    LocatedRegions("个已定位地区", "located regions", "地域を表示", "개 지역 표시", "ภูมิภาคที่ระบุตำแหน่งได้", "khu vực định vị được", "wilayah terpetakan"),
    Empty("暂无国家／地区数据", "No country or region data", "地図に表示できる国別データがありません", "지도에 표시할 수 있는 국가 데이터가 없습니다", "ยังไม่มีข้อมูลประเทศที่ระบุตำแหน่งได้", "Chưa có dữ liệu quốc gia có thể định vị", "Belum ada data negara yang dapat dipetakan"),
    Countries("国家与地区", "Countries and regions", "国と地域", "국가 및 지역", "ประเทศและภูมิภาค", "Quốc gia và vùng lãnh thổ", "Negara dan wilayah"),
    ShowAll("显示全部地区", "Show all regions", "すべての地域を表示", "모든 지역 표시", "แสดงภูมิภาคทั้งหมด", "Hiển thị mọi vùng", "Tampilkan semua wilayah"),
    /**
     * Per-platform subtotals are summed without deduplication, so a user seen on two platforms is
     * counted twice in this total.
     */
    Subtotals("各平台活跃用户分项合计 · 未跨平台去重", "Active-user subtotals · No deduplication across platforms", "各プラットフォームのアクティブユーザー内訳の合計 · 重複排除なし", "플랫폼별 활성 사용자 항목 합계 · 플랫폼 간 중복 제거 안 됨", "ผลรวมรายการผู้ใช้ที่ใช้งานแต่ละแพลตฟอร์ม · ไม่ตัดคนซ้ำข้ามแพลตฟอร์ม", "Tổng các nhóm người dùng hoạt động theo nền tảng · Chưa loại trùng giữa nền tảng", "Jumlah rincian pengguna aktif tiap platform · Belum dideduplikasi lintas platform"),
    Located("已定位地区", "Located", "位置を特定できた地域", "위치가 지정된 지역", "ภูมิภาคที่ระบุตำแหน่งได้", "Vùng đã định vị", "Wilayah terpetakan"),
    /**
     * Unlocated and Unknown cover entries that have no position on the map, as opposed to the
     * located regions.
     */
    UnlocatedItems("未定位分项", "Unlocated", "位置未特定の項目", "위치 미지정 항목", "รายการที่ไม่ระบุตำแหน่ง", "Mục chưa định vị", "Entri tanpa lokasi"),
    ActiveUsers("活跃用户", "Active users", "アクティブユーザー", "활성 사용자", "ผู้ใช้ที่ใช้งาน", "Người dùng hoạt động", "Pengguna aktif"),
    Unlocated("未定位", "Unlocated", "位置未特定", "위치 미지정", "ยังไม่ระบุตำแหน่ง", "Chưa định vị", "Belum terpetakan"),
    OtherRegions("其他地区", "Other regions", "その他の地域", "기타 지역", "ภูมิภาคอื่น ๆ", "Khu vực khác", "Wilayah lainnya"),
    Unknown("未知", "Unknown", "不明", "알 수 없음", "ไม่ทราบ", "Không rõ", "Tidak diketahui"),
    /**
     * Representative, Aggregate and NoLocation are disclaimers. They say a marker's point stands
     * for a region, not for where any visitor is.
     */
    Representative("采用地区代表点，不是访客位置", "This marker represents the region rather than a visitor's location.", "地域の代表点であり、訪問者の位置ではありません", "지역 대표 지점이며 방문자 위치가 아님", "ใช้จุดตัวแทนภูมิภาค ไม่ใช่ตำแหน่งผู้เยี่ยมชม", "Dùng điểm đại diện vùng, không phải vị trí khách truy cập", "Menggunakan titik perwakilan wilayah, bukan lokasi pengunjung"),
    Aggregate("地区汇总，不是访客精确位置", "Region totals do not identify visitors' precise locations.", "地域別集計であり、訪問者の正確な位置ではありません", "지역별 집계이며 방문자의 정확한 위치가 아님", "ข้อมูลรวมระดับภูมิภาค ไม่ใช่ตำแหน่งที่แน่นอนของผู้เยี่ยมชม", "Tổng hợp theo vùng, không phải vị trí chính xác của khách truy cập", "Agregat wilayah, bukan lokasi tepat pengunjung"),
    NoLocation("没有唯一可定位位置", "There is no single mappable location.", "一意に特定できる位置がありません", "단일 위치를 지정할 수 없음", "ไม่มีตำแหน่งเดียวที่ระบุบนแผนที่ได้", "Không có vị trí duy nhất để định vị", "Tidak ada lokasi tunggal yang dapat dipetakan");

    /**
     * Returns the translation that localized selects for the given language code. What happens
     * with an unrecognized code depends on localized.
     */
    fun text(language: String): String =
        localized(language, zh, en, ja, ko, th, vi, id)
}
