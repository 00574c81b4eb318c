/*
 * Draws two pill-shaped status badges for the ride screen: current weather with temperature and an
 * animated wind arrow, and a reduced speed limit with one icon per reason. Both badges fill a
 * CircleShape panel and use clearAndSetSemantics, so a screen reader hears one title and one state
 * sentence instead of each child. All their visible text goes through BadgeText, which keeps every
 * label on one unwrapped line. WeatherBadge gets its number from displayedTemperature, so the
 * badge text and the spoken sentence show the same rounded value.
 */
package kr.belrodex.speedometer.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Umbrella
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import java.util.Locale

import kr.belrodex.core.RelativeWind
import kr.belrodex.core.RideUnit
import kr.belrodex.core.SlowdownReason
import kr.belrodex.speedometer.i18n.L
import kr.belrodex.speedometer.session.RideSettings

/**
 * When relativeWind is given, it sets the arrow angle, the wind label and the tint. Without it,
 * the arrow follows the absolute windDirection, there is no label and the tint stays secondary.
 * Setting compact hides only the visible label, and the spoken description still includes it.
 */
@Composable
fun WeatherBadge(
    temperatureC: Double,
    weatherCode: Int,
    isDay: Boolean,
    windSpeed: Double,
    windDirection: Double,
    modifier: Modifier = Modifier,
    usesFahrenheit: Boolean = false,
    relativeWind: RelativeWind? = null,
    compact: Boolean = false,
) {
    // The arrow target is not reduced modulo 360. For windDirection 306 with no relativeWind it
    // becomes 486°, which is drawn the same as 126°, so the arrow points the way the wind blows.
    val temperature = displayedTemperature(temperatureC, usesFahrenheit)
    // The arrow is turned by 180° from the wind's "from" direction.
    val arrow by animateFloatAsState(
        targetValue = ((relativeWind?.relativeFromDegrees ?: windDirection) + 180).toFloat(),
        animationSpec = tween(400),
        label = "windArrow",
    )
    // A null label hides the visible label text, and the spoken description then falls back to a
    // compass-direction phrase.
    val windLabel = when (relativeWind?.kind) {
        RelativeWind.Kind.HEADWIND -> L("역풍")
        RelativeWind.Kind.TAILWIND -> L("순풍")
        RelativeWind.Kind.CROSSWIND -> L("옆바람")
        RelativeWind.Kind.CALM -> L("바람 약함")
        null -> null
    }
    // The calm kind and a missing relativeWind both take the else branch, so they share the
    // secondary text colour.
    val windTint = when (relativeWind?.kind) {
        RelativeWind.Kind.HEADWIND -> RideStyle.finish
        RelativeWind.Kind.TAILWIND -> RideStyle.start
        RelativeWind.Kind.CROSSWIND -> RideStyle.warning
        else -> RideStyle.secondaryText
    }
    // Locale.ROOT keeps the digits independent of the device locale. Formatter rounds half up, so
    // 3.4 gives "3" and 3.5 gives "4".
    val windSpeedText = "%.0f".format(Locale.ROOT, windSpeed)
    val weatherTitle = L("날씨")
    // Only the phrasing changes here, because temperature was already converted and rounded at the
    // top.
    val temperatureText = if (usesFahrenheit) {
        L("%@, 기온 화씨 %@도", WeatherVisuals.conditionText(weatherCode), temperature.toString())
    } else {
        L("%@, 기온 섭씨 %@도", WeatherVisuals.conditionText(weatherCode), temperature.toString())
    }
    // The relative label is preferred. The fallback names the absolute windDirection even when a
    // relativeWind arrow is drawn.
    val windDescription =
        L("%@ 초속 %@ 미터", windLabel ?: L("%@풍", WeatherVisuals.windDirectionText(windDirection)), windSpeedText)

    // The children need no semantics of their own, because clearAndSetSemantics replaces them with
    // the title and state set below.
    Row(
        modifier = modifier
            .background(RideStyle.panel, CircleShape)
            .clearAndSetSemantics {
                contentDescription = weatherTitle
                stateDescription = "$temperatureText, $windDescription"
            }
            .defaultMinSize(minHeight = 40.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = WeatherVisuals.icon(weatherCode, isDay),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = WeatherVisuals.iconTint(weatherCode, isDay),
        )
        // The unit letter is added only for Fahrenheit, so 12.2 °C shows "12°" and the same value
        // in Fahrenheit shows "54°F".
        BadgeText(
            text = "$temperature°${if (usesFahrenheit) "F" else ""}",
            size = 22.dp,
            weight = FontWeight.Black,
            color = Color.White,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.ArrowUpward,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .rotate(arrow),
                tint = windTint,
            )
            if (windLabel != null && !compact) {
                BadgeText(
                    text = windLabel,
                    size = 16.dp,
                    weight = FontWeight.Black,
                    color = windTint,
                )
            }
            BadgeText(
                text = windSpeedText,
                size = 17.dp,
                weight = FontWeight.Bold,
                color = windTint,
            )
            // The suffix is fixed, and windSpeed is shown as passed in whatever usesFahrenheit is.
            BadgeText(
                text = "m/s",
                size = 11.dp,
                weight = FontWeight.Bold,
                color = windTint,
            )
        }
    }
}

/**
 * The when has no else branch, so a new SlowdownReason value will not compile until it gets an
 * icon here and in the two properties below.
 */
internal val SlowdownReason.icon: ImageVector
    get() = when (this) {
        SlowdownReason.RAIN -> Icons.Filled.Umbrella
        SlowdownReason.NIGHT -> Icons.Filled.Bedtime
    }

internal val SlowdownReason.shortName: String
    get() = when (this) {
        SlowdownReason.RAIN -> L("비")
        SlowdownReason.NIGHT -> L("야간")
    }

internal val SlowdownReason.slowdownTitle: String
    get() = when (this) {
        // RideSettings.slowdownPercentText is read on every access, so the title follows its
        // current value.
        SlowdownReason.RAIN -> L("비 오는 날 %@ 감속", RideSettings.slowdownPercentText)
        SlowdownReason.NIGHT -> L("야간 %@ 감속", RideSettings.slowdownPercentText)
    }

/**
 * The limit is drawn as a bare number, and unit affects only the spoken sentence. An empty reasons
 * list gives an empty title and no icons, leaving just the number.
 */
@Composable
fun SlowdownLimitBadge(
    limit: Int,
    reasons: List<SlowdownReason>,
    modifier: Modifier = Modifier,
    unit: RideUnit = RideUnit.METRIC,
) {
    // Titles are joined in list order, so a list holding RAIN and then NIGHT is read as the rain
    // title, a comma, then the night title.
    val title = reasons.joinToString(", ") { it.slowdownTitle }
    Row(
        modifier = modifier
            .background(RideStyle.panel, CircleShape)
            .clearAndSetSemantics {
                contentDescription = title
                stateDescription = "${L("과속 기준")}, ${L("시속 %@ %@", limit.toString(), L(unit.spokenUnitKey))}"
            }
            .defaultMinSize(minHeight = 40.dp)
            .padding(horizontal = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One icon is drawn per list entry, so a repeated reason shows its icon twice.
        for (reason in reasons) {
            Icon(
                imageVector = reason.icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = RideStyle.finish,
            )
        }
        BadgeText(
            text = limit.toString(),
            size = 17.dp,
            weight = FontWeight.Black,
            color = RideStyle.finish,
        )
    }
}

/**
 * Sizes arrive as Dp and are passed through fixedSp before becoming the font size. softWrap false
 * with maxLines 1 keeps each value on a single line.
 */
@Composable
private fun BadgeText(
    text: String,
    size: Dp,
    weight: FontWeight,
    color: Color,
) {
    BasicText(
        text = text,
        style = TextStyle(
            color = color,
            fontSize = size.fixedSp(),
            fontWeight = weight,
            fontFeatureSettings = TABULAR_DIGITS,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
        softWrap = false,
        maxLines = 1,
    )
}

/**
 * Renders the badge on black with Celsius, a full-width label and a relativeWind built from a 300°
 * heading.
 */
@Preview
@Composable
private fun WeatherBadgePreview() {
    Box(modifier = Modifier.background(Color.Black).padding(16.dp), contentAlignment = Alignment.TopStart) {
        WeatherBadge(
            temperatureC = 12.2,
            weatherCode = 61,
            isDay = true,
            windSpeed = 3.4,
            windDirection = 306.0,
            relativeWind = RelativeWind(speed = 3.4, fromDegrees = 306.0, headingDegrees = 300.0),
        )
    }
}

/**
 * The temperature as shown, in °F or °C. Converting before rounding avoids compounding two
 * roundings. For example, 12.2 °C becomes 12.2 × 9 / 5 + 32 = 53.96 before it is turned into an Int.
 */
fun displayedTemperature(temperatureC: Double, usesFahrenheit: Boolean): Int =
    roundedInt(if (usesFahrenheit) temperatureC * 9 / 5 + 32 else temperatureC)
