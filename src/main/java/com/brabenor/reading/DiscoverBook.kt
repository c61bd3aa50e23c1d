/*
 * Defines two books by slug and fallback version string. Fallback titles and edition labels come
 * from passing the requested language plus seven translated strings to localized.
 */
package com.brabenor.reading

enum class DiscoverBook(val slug: String, val fallbackVersion: String) {
    Stakeholder("stakeholder-capital", "V1.0 · H03"),
    Blockchain("blockchain", "V1.0");

    /**
     * The slug gets a "books:" prefix, so Blockchain yields "books:blockchain".
     */
    val id: String get() = "books:$slug"
    fun fallbackTitle(language: String) = when (this) {
        Stakeholder -> localized(
        language,
        "利益相关者资本论",
        "Stakeholder Capitalism",
        "ステークホルダー資本論",
        "이해관계자 자본론",
        "ทฤษฎีทุนของผู้มีส่วนได้ส่วนเสีย",
        "Lý thuyết vốn các bên liên quan",
        "Teori Modal Pemangku Kepentingan"
    )
        Blockchain -> localized(
        language,
        "区块链——利益相关者资本论的底层技术",
        "Blockchain: The Foundations of Stakeholder Capitalism",
        "ブロックチェーン——ステークホルダー資本論の基礎技術",
        "블록체인—— 이해관계자 자본론의 기반 기술",
        "บล็อกเชน — เทคโนโลยีพื้นฐานของทฤษฎีทุนของผู้มีส่วนได้ส่วนเสีย",
        "Blockchain——Lý thuyết vốn các bên liên quan",
        "Blockchain – Teknologi dasar dari Teori Modal Pemangku Kepentingan"
    )
    }
    /**
     * Only Stakeholder gets the revision label; every other entry gets the public-edition label.
     */
    fun edition(language: String) = if (this == Stakeholder) localized(
    language,
    "公开修订稿",
    "Public revision",
    "公開改訂版",
    "공개 개정판",
    "ฉบับปรับปรุงเผยแพร่",
    "Bản sửa đổi công khai",
    "Edisi revisi publik"
) else localized(
    language,
    "公开阅读版",
    "Public edition",
    "一般公開版",
    "공개 열람판",
    "ฉบับอ่านสาธารณะ",
    "Bản đọc công khai",
    "Edisi baca publik"
)
}
