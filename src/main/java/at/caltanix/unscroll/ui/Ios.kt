/*
 * Defines the fixed look of the settings-style screens: one color set, text sizes, tile tints,
 * glyph names, a composable that draws a tile and a theme wrapper. KidsafyTheme copies Ios.colors
 * into a Material light color scheme, so Material components use the same accent, page and card
 * colors as the hand-built rows. TileIcon draws a Tile from its tint alone and never reads the
 * glyph. All values are fixed objects shared by every screen, and nothing here changes at runtime.
 */
package at.caltanix.unscroll.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Farben der Einstellungs-Optik: graue Seite, weiße Karten, feine Trennlinien. */
@Immutable
class IosColors(
    val accent: Color,
    val accentFill: Color,
    val tertiaryFill: Color,
    val label: Color,
    val secondaryLabel: Color,
    val red: Color,
    val greenText: Color,
    val page: Color,
    val card: Color,
    val separator: Color,
)

/**
 * Holds the single shared IosColors instance. accent and accentFill are set separately, so
 * changing one leaves the other as it is.
 */
object Ios {
    val colors = IosColors(
        accent = Color(0xFF007AFF),
        accentFill = Color(0xFF007AFF),
        tertiaryFill = Color(0x1F767680),
        label = Color(0xFF000000),
        secondaryLabel = Color(0x993C3C43),
        red = Color(0xFFFF3B30),
        greenText = Color(0xFF248A3D),
        page = Color(0xFFF2F2F7),
        card = Color(0xFFFFFFFF),
        separator = Color(0x4A3C3C43),
    )
}

/** Schriftgrößen der Seiten; [timer] für große Ziffern wie den Koppel-Code. */
object IosType {
    val body = TextStyle(fontSize = 17.sp, lineHeight = 22.sp)
    val footnote = TextStyle(fontSize = 13.sp, lineHeight = 18.sp)
    val subhead = TextStyle(fontSize = 15.sp, lineHeight = 20.sp)
    val caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    /**
     * Monospace with extra letter spacing gives every digit the same width, so a code of fixed
     * length keeps its width when its digits change.
     */
    val timer = TextStyle(
        fontSize = 40.sp, lineHeight = 48.sp, fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace, letterSpacing = 4.sp,
    )
    /**
     * Internal, so only code in this module can use the large title style.
     */
    internal val largeTitle = TextStyle(fontSize = 34.sp, lineHeight = 41.sp, fontWeight = FontWeight.Bold)
}

/** Kachelfarben. */
object Tint {
    val indigo = Color(0xFF5856D6)
    val teal = Color(0xFF30B0C7)
    val gray = Color(0xFF8E8E93)
    val green = Color(0xFF34C759)
    val blue = Color(0xFF007AFF)
    val orange = Color(0xFFFF9500)
}

/** Symbolnamen der Kacheln; gezeichnet wird vorerst für alle dieselbe Platzhalterform. */
enum class Glyph {
    /**
     * TileIcon ignores the glyph, so adding or renaming an entry changes nothing on screen.
     */
    timer, hourglass, coffee, sun, gauge, smartphone, rotateCcw, trendingUp, moon, appWindow,
    bell, mapPin, home, battery, shieldCheck, info, plus, user, users, key, slidersHorizontal,
    barChart, settings, pencil, unlink,
}

/** Farbige Kachel links in einer Zeile. */
data class Tile(val glyph: Glyph, val tint: Color)

/** Zeichnet eine [Tile]: ein weißer Punkt als Platzhalter im Quadrat der Kachelfarbe. */
@Composable
internal fun TileIcon(tile: Tile) {
    /**
     * Clipping comes before background, so the tint fills only the rounded 29 dp square and not
     * its corners.
     */
    Box(
        Modifier.size(29.dp).clip(RoundedCornerShape(7.dp)).background(tile.tint),
        contentAlignment = Alignment.Center,
    ) {
        // The 11 dp white circle is centered by the outer box's contentAlignment.
        Box(Modifier.size(11.dp).clip(CircleShape).background(Color.White))
    }
}

/** Material-Theme mit den Farben von [Ios.colors]. */
@Composable
fun KidsafyTheme(content: @Composable () -> Unit) {
    val c = Ios.colors
    // surfaceContainerHighest takes the grey page color while the other containers take the card
    // color, so components that draw on the highest container show grey rather than white.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = c.accent,
            onPrimary = Color.White,
            secondary = c.accent,
            background = c.page,
            onBackground = c.label,
            surface = c.card,
            onSurface = c.label,
            onSurfaceVariant = c.secondaryLabel,
            surfaceContainer = c.card,
            surfaceContainerHigh = c.card,
            surfaceContainerHighest = c.page,
            error = c.red,
        ),
        content = content,
    )
}
