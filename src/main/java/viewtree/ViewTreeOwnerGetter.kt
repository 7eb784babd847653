/*
 * Reads the view_tree_owner_tag tag, returning null unless it holds a ViewTreeOwner.
 */
package viewtree

import android.view.View
import com.callador.atidriver.R

internal object ViewTreeOwnerGetter : (View) -> ViewTreeOwner? {

    override fun invoke(view: View): ViewTreeOwner? =
        view.getTag(R.id.view_tree_owner_tag) as? ViewTreeOwner
}
