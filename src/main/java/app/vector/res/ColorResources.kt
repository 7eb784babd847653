/*
 * Composable that reads a color resource through LocalContext, using the theme-aware lookup on API
 * 23 and later and the older lookup without a theme below that.
 */
package app.vector.res

import android.os.Build
import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun colorResource(@ColorRes id: Int): Color {
    val context = LocalContext.current
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ColorResourceLoader.resolveColor(context, id)
    } else {
        @Suppress("DEPRECATION")
        Color(context.resources.getColor(id))
    }
}
