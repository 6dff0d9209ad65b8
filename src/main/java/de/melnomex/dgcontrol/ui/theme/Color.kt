/*
 * Defines the app's fixed brand palette as fully opaque ARGB colors, which Theme.kt maps onto the
 * roles of the Material 3 light and dark color schemes.
 */
package de.melnomex.dgcontrol.ui.theme

import androidx.compose.ui.graphics.Color

val BrandPrimary = Color(0xFF1B3A4B)            // Akzent / Aktiv
val BrandPrimaryContainer = Color(0xFFD4E4EC)
val BrandOnPrimary = Color(0xFFF5F8FA)
val BrandSecondary = Color(0xFF2F6F7A)
val BrandSecondaryContainer = Color(0xFFD3ECEF)
val BrandTertiary = Color(0xFFC45C26)

// Flaechen: hell bzw. dunkel
val BrandSurface = Color(0xFFF2F5F7)
/**
 * Dark counterparts of the surface colors; DarkColors uses them for background and surface.
 */
val BrandSurfaceDark = Color(0xFF121A1F)
val BrandOnSurface = Color(0xFF152028)
val BrandOnSurfaceDark = Color(0xFFE6EEF2)

// Umrandungen/Linien
val BrandOutline = Color(0xFF6B7C86)
