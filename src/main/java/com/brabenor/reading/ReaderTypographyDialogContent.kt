/*
 * Builds the reader's typography dialog as a scrollable column: a title, text size buttons, a grid
 * of page color swatches, a list of typefaces and a sample paragraph in the current settings.
 * Every input is fixed when the class is constructed. Size changes go out through the
 * onTextScaleChange callback. Paper and typeface picks go to appearanceState. The highlighted
 * swatch and typeface come from the appearance and typeface values passed in, so they change only
 * when the caller supplies new ones.
 */
package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements a composable function type, so an instance can be passed anywhere a plain composable
 * content lambda is expected.
 */
internal class ReaderTypographyDialogContent(
    private val title: String,
    private val textScale: Float,
    private val language: String,
    private val onTextScaleChange: (Float) -> Unit,
    private val readingLocale: String,
    private val readableSize: Int,
    private val typeface: ReaderTypeface,
    private val onDismiss: () -> Unit,
    private val dark: Boolean,
    private val appearance: ReaderAppearance,
    private val appearanceState: ReaderAppearanceState
) : @Composable () -> Unit {
    /**
     * The column scrolls vertically, so all sections stay reachable when the dialog is shorter
     * than its content.
     */
    @Composable override fun invoke() {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The heading semantics on this and the two section titles let screen reader users
            // jump from section to section.
            Text(title, style=MaterialTheme.typography.titleLarge, fontWeight=FontWeight.SemiBold, modifier=Modifier.semantics{heading()})
            // Text size is not stored through appearanceState. It goes back to the caller through
            // onTextScaleChange.
            ReaderSizeButtons(textScale, language, onTextScaleChange)
            Text(localized(language,"阅读纸色","Page color","用紙の色","페이지 색상","สีหน้ากระดาษ","Màu trang đọc","Warna halaman"),
                style=MaterialTheme.typography.titleSmall, modifier=Modifier.semantics{heading()})
            // selectableGroup, together with each swatch's RadioButton role, makes all swatches
            // read as one single-choice group.
            Column(Modifier.selectableGroup(), verticalArrangement=Arrangement.spacedBy(8.dp)) {
                // Paper swatches are laid out two per row
                ReaderPaper.entries.chunked(2).forEach { row ->
                    Row(horizontalArrangement=Arrangement.spacedBy(8.dp)) {
                        row.forEach { paper ->
                            val colors = paper.colors(dark); val selected = appearance.paper == paper
                            // Keyed on appearanceState and paper so the click lambda stays stable
                            // across recompositions and is rebuilt only when either changes.
                            val choose = remember(appearanceState, paper){{appearanceState.choosePaper(paper)}}
                            // weight(1f) splits each row equally, so with an odd number of papers
                            // the last swatch fills its row alone. The selected swatch gets a 2dp
                            // border in ink color, the others a 1dp border in the secondary color.
                            Surface(Modifier.weight(1f).selectable(selected, role=Role.RadioButton, onClick=choose), shape=RoundedCornerShape(12.dp),
                                color=Color(colors.surface), contentColor=Color(colors.ink), border=BorderStroke(if(selected)2.dp else 1.dp, Color(if(selected)colors.ink else colors.secondary))) {
                                ReaderPaperSample(typeface, paper, language)
                            }
                        }
                    }
                }
            }
            Text(localized(language,"当前正文语言的字体","Font for this content language","本文言語のフォント","본문 언어의 글꼴","แบบอักษรสำหรับภาษาของเนื้อหา","Phông chữ cho ngôn ngữ nội dung","Font untuk bahasa konten ini"),
                style=MaterialTheme.typography.titleSmall, modifier=Modifier.semantics{heading()})
            Column(Modifier.selectableGroup(), verticalArrangement=Arrangement.spacedBy(4.dp)) {
                // Selection is compared against the typeface passed in, not against anything
                // chooseTypeface changes.
                ReaderTypeface.entries.forEach { item -> val selected=item==typeface
                    // The choice is tied to readingLocale, so the lambda is also rebuilt when the
                    // reading locale changes.
                    val choose = remember(appearanceState, readingLocale, item){{appearanceState.chooseTypeface(readingLocale,item)}}
                    // selectable comes before heightIn and padding, so the whole row of at least
                    // 48dp, padding included, takes the click.
                    Row(Modifier.fillMaxWidth().selectable(selected,role=Role.RadioButton,onClick=choose).heightIn(min=48.dp).padding(horizontal=8.dp,vertical=6.dp),
                        verticalAlignment=Alignment.CenterVertically, horizontalArrangement=Arrangement.spacedBy(12.dp)) {
                        // onClick is null, so the button only mirrors state and the row stays the
                        // single click target.
                        RadioButton(item==typeface,null)
                        // Each option's label is drawn in its own font family, so it previews that
                        // typeface.
                        Text(item.label(language), fontFamily=item.family, style=MaterialTheme.typography.bodyLarge)
                    }
                }
            }
            // Previewed at readableSize sp, not textScale, with line height 1.48 times the size;
            // for example, 18 gives 26.64sp. localeList follows the reading locale, not the UI
            // language, so glyph choice matches the content.
            Text(readerSample(readingLocale), style=MaterialTheme.typography.bodyLarge.copy(fontSize=readableSize.sp, fontFamily=typeface.family, localeList=readerTextLocales(readingLocale), lineHeight=(readableSize*1.48f).sp))
            // Alignment.End follows layout direction, so the button sits at the trailing edge.
            TextButton(onDismiss, Modifier.align(Alignment.End)) { ReaderDismissLabel(language) }
        }
    }
}

/** A swatch's label, set in the chosen typeface. */
@Composable
private fun ReaderPaperSample(typeface: ReaderTypeface, paper: ReaderPaper, language: String) {
    // No color is set, so the label takes the enclosing Surface's contentColor, which is the
    // paper's ink.
    Text(paper.label(language), Modifier.padding(horizontal = 14.dp, vertical = 12.dp), fontFamily = typeface.family, style = MaterialTheme.typography.bodyMedium)
}

/** The label of the dialog's close button. */
@Composable
private fun ReaderDismissLabel(language: String) {
    // The label follows the UI language, not the reading locale.
    Text(localized(language, "完成", "Done", "完了", "완료", "เสร็จสิ้น", "Xong", "Selesai"))
}
