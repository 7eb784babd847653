/*
 * Resolves a color resource against the context's current theme and returns it as a Compose Color.
 */
package app.vector.res

import android.content.Context
import androidx.compose.ui.graphics.Color

internal object ColorResourceLoader {
    fun resolveColor(context: Context, id: Int): Color =
        Color(context.resources.getColor(id, context.theme))
}
