package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import com.callador.atidriver.R

private val BrandBlue = Color(0xFF1F3A5F)
private val AccentBlue = Color(0xFF1976D2)

/** The app's Material theme: onPrimary and surface are white, as the screens over the sign-in image need. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only these five colours are set; every other colour keeps the lightColors default.
    MaterialTheme(
        colors = lightColors(
            primary = BrandBlue,
            primaryVariant = BrandBlue,
            secondary = AccentBlue,
            onPrimary = Color.White,
            surface = Color.White
        ),
        content = content
    )
}

/** The snackbar's action text, readable on its dark background. */
val SnackbarActionColor = Color(0xFF90CAF9)

/** The "Forgot password?" link over the dark sign-in image. */
val LinkColor = Color(0xFF90CAF9)

/**
 * The platform sans-serif, the same family the detail texts set directly.
 */
val AppFontFamily: FontFamily = FontFamily.SansSerif

/** Icons and text on the dark app bar. */
val accentColor = Color.White

@Composable
fun white(): Color = colorResource(id = R.color.white)

/**
 * Read from resources, so these must be called during composition and follow the resource
 * qualifiers in effect.
 */
object AppColors {
    @Composable
    fun screenBackground(): Color = colorResource(id = R.color.white)

    @Composable
    fun primaryText(): Color = colorResource(id = R.color.text_color)

    @Composable
    fun secondaryText(): Color = colorResource(id = R.color.secondary_text_color)

    @Composable
    fun iconTint(): Color = colorResource(id = R.color.detail_info_dark)
}
