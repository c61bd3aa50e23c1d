/*
 * Renders a chapter navigator: a group of tab-like step selectors, then a lane-specific visual
 * with a step counter, then a closing rule. The caller owns the selection. Each selector only
 * reports its index through onSelectChapter, and the view redraws from the currentChapter passed
 * back in. isMethod chooses between the particle box and the journey diagram, and it also names
 * the lane used in every test tag. currentChapter must be a valid index into chapters, because the
 * method lane reads that chapter's title.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Chapter visual: rows of step selectors, then either the method particles
// or the journey diagram with the current step counter, closed by a rule.
@Composable
internal fun ChapterVisual(
  chapters: List<ProfileChapterText>,
  currentChapter: Int,
  journeyProgress: Float,
  isMethod: Boolean,
  isCompact: Boolean,
  particlesActive: Boolean,
  modifier: Modifier,
  onSelectChapter: (Int) -> Unit,
) {
  // The lane name goes into each test tag, such as "about-method-visual" or
  // "about-experience-step-2", so tests can tell the two instances apart.
  val lane = if (isMethod) "method" else "experience"

  Column(
    modifier
      .fillMaxWidth()
      .background(ProfilePaper)
      .testTag("about-$lane-visual"),
    horizontalAlignment = Alignment.Start,
  ) {
    // The gap between the selectors and the visual is 0dp in the method lane and 12dp in the
    // experience lane, where the diagram and counter row also get 12dp between them.
    Column(
      Modifier
        .fillMaxWidth()
        .padding(top = 8.dp, bottom = 12.dp),
      verticalArrangement = Arrangement.spacedBy(if (isMethod) 0.dp else 12.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // Compact mode wraps the selectors two per row; otherwise they share one row.
      val maxSelectorsPerRow = if (isCompact) 2 else chapters.size

      // selectableGroup marks every selector row as one set, so accessibility services treat the
      // tabs as a single group even when they wrap.
      Column(
        Modifier.selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
      ) {
        // chunked needs a positive size, so chapters must not be empty when isCompact is false.
        // For example, five chapters in compact mode give the rows [0,1], [2,3] and [4].
        val selectorRows = chapters.indices.chunked(maxSelectorsPerRow)

        selectorRows.forEach { rowChapterIndices ->
          Row(
            Modifier,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
          ) {
            rowChapterIndices.forEach { chapterIndex ->
              val selected = currentChapter == chapterIndex
              // One colour is shared by the number and the title, so both switch together when the
              // selection changes.
              val stateColor = if (selected) Color.White else ProfileMuted

              // Weight 1 gives each selector an equal share of its row, and the 56dp minimum keeps
              // the touch target tall even for short titles.
              Column(
                Modifier
                  .weight(1f)
                  .heightIn(min = 56.dp)
                  .selectable(
                    selected = selected,
                    role = Role.Tab,
                    onClick = { onSelectChapter(chapterIndex) },
                  )
                  .testTag("about-$lane-step-$chapterIndex")
                  .padding(bottom = 3.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
              ) {
                // The top rule turns white to mark the selected step. Unselected steps use
                // ProfileRule.
                HorizontalDivider(color = if (selected) Color.White else ProfileRule)

                // The one-based number is hidden from accessibility, so the tab is announced by
                // its title alone.
                Text(
                  chapterNumber(chapterIndex + 1),
                  Modifier.clearAndSetSemantics {},
                  stateColor,
                  fontSize = 11.sp,
                  fontFamily = FontFamily.Monospace,
                )

                Text(
                  chapters[chapterIndex].title,
                  color = stateColor,
                  fontSize = 11.sp,
                  fontWeight = FontWeight.Medium,
                  lineHeight = 13.sp,
                )
              }
            }

            // Keep the last row's selectors at the same width as full rows.
            repeat(maxSelectorsPerRow - rowChapterIndices.size) {
              // For example, with five chapters in compact mode the last row holds one selector
              // and one spacer, so that selector stays half-width like the others.
              Spacer(Modifier.weight(1f))
            }
          }
        }
      }

      // For example, currentChapter 1 of 4 chapters builds "[ ", then chapterNumber(2), then " /
      // ", then chapterNumber(4), then " ]".
      val visualStep = "[ ${chapterNumber(currentChapter + 1)} / ${chapterNumber(chapters.size)} ]"

      if (isMethod) {
        // The Brush radius is in pixels, so 135dp is converted through the current density. The
        // faint white glow fades to transparent at that distance from the centre.
        val visualBackground = Brush.radialGradient(
          listOf(Color.White.copy(alpha = 0.06f), Color.Transparent),
          radius = with(LocalDensity.current) { 135.dp.toPx() },
        )

        Box(
          Modifier
            .fillMaxWidth()
            .height(if (isCompact) 146.dp else 162.dp)
            .background(visualBackground),
          contentAlignment = Alignment.TopStart,
        ) {
          // The particles are drawn first and fill the whole box, so the counter text lies on top
          // of them.
          ProfileMethodParticles(
            currentChapter,
            particlesActive,
            Modifier.matchParentSize(),
          )

          Text(
            text = visualStep,
            Modifier
              .align(Alignment.BottomStart)
              .testTag("about-method-current")
              .clearAndSetSemantics { contentDescription = chapters[currentChapter].title },
            color = ProfileMuted,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
          )
        }
      } else {
        // The diagram gets the raw progress value and the chapter count; this view does no scaling
        // of its own.
        JourneyDiagram(journeyProgress, chapters.size)

        // The whole row is hidden from accessibility, since the selectors above already expose
        // which step is current.
        Row(
          Modifier.clearAndSetSemantics {},
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
          Text(
            text = visualStep,
            color = ProfileMuted,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
          )

          // All titles are stacked so the box keeps the size of the largest; only the current one is visible.
          Box(
            Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
          ) {
            // The other titles are transparent, not removed, so they still take part in layout and
            // the row height stays the same when the chapter changes.
            chapters.forEachIndexed { chapterIndex, chapter ->
              Text(
                chapter.title,
                color = if (chapterIndex == currentChapter) ProfileMuted else Color.Transparent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 13.sp,
              )
            }
          }
        }
      }
    }

    // The rule sits outside the padded column, so it closes both lanes below their padding.
    ChapterRule()
  }
}
