/*
 * Yields a view's parent when it is a View, else null.
 */
package viewtree

import android.view.View

internal object ParentViewGetter : (View) -> View? {
    override fun invoke(view: View): View? = view.parent as? View
}
