package app.vector.res

import android.os.Build
import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun colorResource(@ColorRes id: Int): Color {
    val configuration = LocalContext.current
    // Themed lookup needs API 23, so older devices use the deprecated overload, which ignores the
    // theme.
    return if (Build.VERSION.SDK_INT >= 23) {
        ColorResourceLoader.resolveColor(configuration, id)
    } else {
        @Suppress("DEPRECATION")
        Color(configuration.resources.getColor(id))
    }
}
