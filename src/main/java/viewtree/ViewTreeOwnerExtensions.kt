package viewtree

import android.view.View
import com.callador.atidriver.R

/**
 * Retrieve the [ViewTreeOwner] attached to this view or to the nearest ancestor that has one.
 * @return The owner, or null if none is attached or inherited.
 */
val View.viewTreeOwner: ViewTreeOwner?
    get() {
        // Walks from this view up through its parents and returns the first owner found.
        return generateSequence(this, ParentViewGetter)
            .mapNotNull(ViewTreeOwnerGetter)
            .firstOrNull()
    }

/**
 * Sets the [ViewTreeOwner] on a view element so that any subsequent lookup from this view
 * or its descendants finds the attached instance first.
 *
 * @param owner Owner to be attached.
 */
fun View.setViewTreeOwner(owner: ViewTreeOwner) {
    // Stored as a view tag under a fixed id. Setting it again on the same view replaces the
    // earlier owner.
    setTag(R.id.view_tree_owner_tag, owner)
}
