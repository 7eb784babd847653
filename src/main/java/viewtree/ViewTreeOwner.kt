/*
 * A LifecycleOwner that also exposes a TreeOwner through owner.
 */
package viewtree

import androidx.lifecycle.LifecycleOwner

interface ViewTreeOwner : LifecycleOwner {
    val owner: TreeOwner
}
