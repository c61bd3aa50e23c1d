/*
 * Holds the app's fixed interface labels in seven languages and returns the one for a given
 * language code through localized. Each AiText constant carries its own seven translations, and
 * inLanguage passes them in a fixed order, so the constructor order and the argument order must
 * stay aligned. aiStages builds an ordered map of work stages from six of these constants, pairing
 * each translated label with a stable lowercase key.
 */
package com.brabenor.reading

/**
 * Parameters are positional, so adding a language needs a new parameter here, a value in every
 * constant and a matching argument in inLanguage.
 */
enum class AiText(private val zh: String, private val en: String, private val ja: String, private val ko: String, private val th: String, private val vi: String, private val id: String) {
    Library("技能文库", "Skill library", "スキルライブラリ", "스킬 라이브러리", "คลังทักษะ", "Thư viện kỹ năng", "Pustaka keterampilan"),
    Focus("从任务到交付", "From task to delivery", "タスクから納品まで", "과제부터 결과물까지", "จากโจทย์สู่การส่งมอบ", "Từ nhiệm vụ đến bàn giao", "Dari tugas hingga penyerahan hasil"),
    Introduction("按工作环节查找技能，了解需要准备什么、可以交付什么。", "Find skills by stage of work and see what to prepare and what each produces.", "作業工程に合うスキルを探し、何を準備し、どのような成果物を作れるかを確認できます。", "업무 단계별로 스킬을 찾아 무엇을 준비하고 어떤 결과물을 만들 수 있는지 확인하세요.", "ค้นหาทักษะตามขั้นตอนการทำงาน พร้อมดูว่าต้องเตรียมอะไรและจะได้ผลงานแบบไหน", "Tìm kỹ năng theo từng bước công việc để biết cần chuẩn bị gì và có thể bàn giao sản phẩm nào.", "Temukan keterampilan sesuai tahap kerja, lalu lihat apa yang perlu disiapkan dan hasil yang bisa diserahkan."),
    Catalog("技能目录", "Skill Catalog", "スキル一覧", "스킬 목록", "รายการทักษะ", "Danh mục kỹ năng", "Katalog keterampilan"),
    Releases("更新记录", "Release Notes", "更新履歴", "업데이트 기록", "บันทึกการอัปเดต", "Lịch sử cập nhật", "Catatan rilis"),
    Categories("技能分类", "Skill categories", "スキルの分類", "스킬 분류", "หมวดหมู่ทักษะ", "Nhóm kỹ năng", "Kategori keterampilan"),
    Featured("精选技能", "Featured skill", "注目のスキル", "주목할 만한 스킬", "ทักษะเด่น", "Kỹ năng nổi bật", "Keterampilan pilihan"),
    /**
     * Research through Other are the stage labels that aiStages reads, while the constants above
     * them are headings that are not in that map.
     */
    Research("科研", "Research", "研究", "연구", "การวิจัย", "Nghiên cứu", "Riset"),
    Strategy("顶层策划", "Strategic planning", "戦略・全体構想", "전략 기획", "การวางแผนกลยุทธ์", "Hoạch định chiến lược", "Perencanaan strategis"),
    Operations("运营规划", "Operations planning", "事業・運営計画", "운영 기획", "การวางแผนการดำเนินงาน", "Lập kế hoạch vận hành", "Perencanaan operasional"),
    Branding("品宣", "Branding & promotion", "ブランディング・販促", "브랜딩·홍보", "แบรนด์และการประชาสัมพันธ์", "Thương hiệu & quảng bá", "Merek & promosi"),
    Improvement("执行&改进", "Execution & improvement", "実行・改善", "실행·개선", "การดำเนินงานและการปรับปรุง", "Thực thi & cải tiến", "Pelaksanaan & perbaikan"),
    Other("其他", "Other", "その他", "기타", "อื่น ๆ", "Khác", "Lainnya");

    fun inLanguage(language: String) = localized(language, zh, en, ja, ko, th, vi, id)
}

/**
 * linkedMapOf keeps insertion order, so the stages always run from research to other, and the keys
 * stay the same whatever language is requested.
 */
fun aiStages(language: String): Map<String, String> = linkedMapOf(
    "research" to AiText.Research.inLanguage(language),
    "strategy" to AiText.Strategy.inLanguage(language),
    "operations" to AiText.Operations.inLanguage(language),
    "branding" to AiText.Branding.inLanguage(language),
    "improvement" to AiText.Improvement.inLanguage(language),
    "other" to AiText.Other.inLanguage(language),
)
