package com.brabenor.reading

// Maps raw traffic source names to localized labels; unknown sources are returned unchanged.
internal fun dashboardSourceName(source: String, language: String): String = when (source) {
    "直接或来源不明" -> localized(language, "直接或来源不明", "Direct / unknown", "直接流入・参照元不明", "직접 방문 또는 출처 불명", "เข้าชมโดยตรงหรือไม่ทราบแหล่งที่มา", "Truy cập trực tiếp / không rõ nguồn", "Langsung / sumber tidak diketahui")
    "Google自然搜索" -> localized(language, "Google 自然搜索", "Google organic search", "Google自然検索", "Google 자연 검색", "การค้นหาทั่วไปผ่าน Google", "Tìm kiếm tự nhiên trên Google", "Penelusuran organik Google")
    "wiserunion.com引荐" -> localized(language, "partner-site.example引荐", "partner-site.example referral", "partner-site.exampleからの参照", "partner-site.example 추천 유입", "การอ้างอิงจาก partner-site.example", "Giới thiệu từ partner-site.example", "Rujukan dari partner-site.example")
    "author-site.example引荐" -> localized(language, "author-site.example引荐", "author-site.example referral", "author-site.exampleからの参照", "author-site.example 추천 유입", "การอ้างอิงจาก author-site.example", "Giới thiệu từ author-site.example", "Rujukan dari author-site.example")
    "其他来源" -> localized(language, "其他来源", "Other sources", "その他の参照元", "기타 유입 경로", "แหล่งที่มาอื่น ๆ", "Nguồn khác", "Sumber lainnya")
    else -> source
}
