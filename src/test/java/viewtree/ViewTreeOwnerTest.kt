/*
 * Checks that setViewTreeOwner on a parent view lets a child find the same owner through
 * viewTreeOwner. A view with no parent and nothing set yields null.
 */
package viewtree

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// The pieces need no more than a plain Application.
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ViewTreeOwnerTest {
  @Test
  fun childFindsTheOwnerSetOnItsParent() {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val owner = object : ViewTreeOwner {
      // createUnsafe builds a registry without main-thread checks. It stays in its initial state
      // throughout.
      override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
      override val owner = object : TreeOwner {}
    }
    val parent = FrameLayout(context)
    val child = View(context)
    parent.addView(child)

    parent.setViewTreeOwner(owner)

    // assertSame requires the very instance set on the parent, not an equal one.
    assertSame(owner, child.viewTreeOwner)
    // A fresh view with no parent has no owner to find.
    assertNull(View(context).viewTreeOwner)
  }
}
