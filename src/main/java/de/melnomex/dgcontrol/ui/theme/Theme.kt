/*
 * Builds the Material 3 theme: two fixed color schemes are created once at file level from the
 * brand palette, and DGControlTheme picks one per composition and hands it to MaterialTheme.
 */
package de.melnomex.dgcontrol.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Dark brand tones serve as accents on a light surface. Roles not set here keep the
 * lightColorScheme defaults.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = BrandPrimary,
    onPrimary = BrandOnPrimary,
    primaryContainer = BrandPrimaryContainer,
    onPrimaryContainer = BrandPrimary,
    secondary = BrandSecondary,
    onSecondary = BrandOnPrimary,
    secondaryContainer = BrandSecondaryContainer,
    onSecondaryContainer = BrandPrimary,
    tertiary = BrandTertiary,
    onTertiary = BrandOnPrimary,
    background = BrandSurface,
    onBackground = BrandOnSurface,
    surface = BrandSurface,
    onSurface = BrandOnSurface,
    outline = BrandOutline,
)

/**
 * Container pairs swap as well, so primaryContainer takes the dark brand tone with light text.
 * Tertiary and outline match the light scheme.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    // Im Dark Mode umgekehrt: heller Container-Ton als Akzent auf dunkler Flaeche.
    primary = BrandPrimaryContainer,
    onPrimary = BrandPrimary,
    primaryContainer = BrandPrimary,
    onPrimaryContainer = BrandOnPrimary,
    secondary = BrandSecondaryContainer,
    onSecondary = BrandPrimary,
    secondaryContainer = BrandSecondary,
    onSecondaryContainer = BrandOnPrimary,
    tertiary = BrandTertiary,
    onTertiary = BrandOnPrimary,
    background = BrandSurfaceDark,
    onBackground = BrandOnSurfaceDark,
    surface = BrandSurfaceDark,
    onSurface = BrandOnSurfaceDark,
    outline = BrandOutline,
)

/**
 * App-Theme von dg-control.
 *
 * Standardmäßig wird das Systemtheme befolgt (automatischer Hell-/Dunkelmodus);
 * [darkTheme] lässt sich explizit vorgeben.
 */
@Composable
fun DGControlTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // With the default argument, a change of the system mode recomposes this call and swaps the
    // scheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = DgTypography,
        content = content,
    )
}
