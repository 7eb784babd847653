/*
 * Parses a vector drawable resource into an ImageVector through ImageVectorParser and checks its
 * size, viewport and root. Also checks that ImageVectorCache keeps an entry through a
 * configuration change that needs no new resources, and drops it after a font scale change.
 */
package app.vector.res

import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser

// The pieces need no more than a plain Application.
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ImageVectorParserTest {
  private val context = ApplicationProvider.getApplicationContext<Context>()

  private fun parse(): ImageVectorCache.ImageVectorEntry {
    val parser = context.resources.getXml(R.drawable.abc_vector_test)
    // Moves the pull parser past the document start to the root element, where the parse is
    // expected to begin.
    while (parser.next() != XmlPullParser.START_TAG) {}
    return ImageVectorParser.parse(context.theme, context.resources, parser)
  }

  @Test
  fun parsesAVectorDrawable() {
    val vector = parse().imageVector

    assertEquals(24.dp, vector.defaultWidth)
    assertEquals(24f, vector.viewportHeight)
    assertEquals(1, vector.root.size)
  }

  @Test
  fun entryIsDroppedWhenAChangeNeedsNewResources() {
    val cache = ImageVectorCache()
    val key = ImageVectorCache.CacheKey(context.theme, R.drawable.abc_vector_test)
    val entry = parse()
    cache.put(key, entry)

    // A keyboard-hidden change leaves resources as they are, so the very same entry instance is
    // still cached.
    cache.clearOnConfigChange(ActivityInfo.CONFIG_KEYBOARD_HIDDEN)
    assertSame(entry, cache[key])

    // A font scale change can alter resolved resources, so the entry is removed.
    cache.clearOnConfigChange(ActivityInfo.CONFIG_FONT_SCALE)
    assertNull(cache[key])
  }
}
