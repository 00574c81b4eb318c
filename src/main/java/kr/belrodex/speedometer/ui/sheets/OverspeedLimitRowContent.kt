/*
 * Builds the overspeed-limit row inside a Row. The row has a weighted title that carries the
 * spoken value, a right-aligned column with the displayed limit and an optional reduced-limit
 * line, and a stepper that moves the limit by one within the displayed range. The caller owns the
 * value, and changes go back only through setDisplayedLimit.
 */
package kr.belrodex.speedometer.ui.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.ui.components.RideStyle
import kr.belrodex.speedometer.ui.components.icon
import kr.belrodex.speedometer.ui.components.shortName
import kr.belrodex.speedometer.ui.components.TABULAR_DIGITS

/**
 * 과속 기준 + 하향 적용 중 표시 + [-][+].
 */
@Composable
internal fun RowScope.OverspeedLimitRowContent(
  spoken: String,
  displayedLimit: Int,
  displayedMin: Int,
  displayedMax: Int,
  setDisplayedLimit: (Int) -> Unit,
  unit: RideUnit,
  reducedLimit: Int?,
  slowdownReasons: List<SlowdownReason>,
) {
  // Weight 1 lets the title take the leftover width, and its state description gives accessibility
  // services the spoken text as the row's value.
  RowTitle(L("과속 기준"), Modifier.weight(1f).semantics { stateDescription = spoken })
  // The empty clearAndSetSemantics block drops this column from the accessibility tree, so the
  // number is not announced a second time next to the title's state.
  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.End,
    modifier = Modifier.clearAndSetSemantics { },
  ) {
    Text(
      "$displayedLimit ${unit.speedLabel}",
      color = RideStyle.finish,
      fontSize = 16.sp,
      fontWeight = FontWeight.Bold,
      style = TextStyle(fontFeatureSettings = TABULAR_DIGITS),
    )
    // The reduction line appears only when reducedLimit is non-null; with an empty reason list it
    // shows just the reduced value.
    if (reducedLimit != null) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        for (r in slowdownReasons) {
          Icon(
            r.icon,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = RideStyle.secondaryText,
          )
        }
        // Reason short names come first and the reduced limit last, joined with " · ". With
        // reasons A and B and reducedLimit 25, the text is "A · B · 25" followed by the unit's
        // speed label.
        val reasonStr =
          (slowdownReasons.map { it.shortName } + "$reducedLimit ${unit.speedLabel}")
            .joinToString(" · ")
        Text(
          reasonStr,
          color = RideStyle.secondaryText,
          fontSize = 12.sp,
          fontWeight = FontWeight.SemiBold,
          maxLines = 1,
          style = TextStyle(fontFeatureSettings = TABULAR_DIGITS),
        )
      }
    }
  }
  Spacer(Modifier.width(12.dp))
  // At a bound the matching button is disabled, and the coerce calls below still clamp. With limit
  // 30 and max 30, onIncrease computes 31 and sets 30.
  val canDecrease = displayedLimit > displayedMin
  val canIncrease = displayedLimit < displayedMax
  Stepper(
    canDecrease = canDecrease,
    canIncrease = canIncrease,
    onDecrease = { setDisplayedLimit((displayedLimit - 1).coerceAtLeast(displayedMin)) },
    onIncrease = { setDisplayedLimit((displayedLimit + 1).coerceAtMost(displayedMax)) },
  )
}
