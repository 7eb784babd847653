/*
 * Caches parsed vector images by theme and resource id. Each entry is held through a
 * WeakReference, so the cache alone never keeps an image alive. Callers look entries up with get
 * and store new parses with put. On a configuration change they call clearOnConfigChange so
 * entries that depend on the changed settings are dropped, and clear empties the cache.
 */
package app.vector.res

import android.content.res.Configuration
import android.content.res.Resources
import androidx.annotation.AnyRes
import java.lang.ref.WeakReference
import androidx.compose.ui.graphics.vector.ImageVector

class ImageVectorCache {
    private val cache: HashMap<CacheKey, WeakReference<ImageVectorEntry>> = hashMapOf()

    fun clear() = cache.clear()

    /**
     * Returns null both when the key was never stored and when the entry has already been
     * garbage-collected, so callers must be ready to parse again.
     */
    operator fun get(key: CacheKey): ImageVectorEntry? = cache[key]?.get()

    fun put(
        key: CacheKey,
        imageVectorEntry: ImageVectorEntry
    ) {
        cache[key] = WeakReference(imageVectorEntry)
    }

    fun clearOnConfigChange(configChanges: Int) {
        val it = cache.iterator()
        while (it.hasNext()) {
            val entry = it.next().value.get()
            // Drops entries that were already collected, plus those whose configFlags overlap the
            // changed bits according to Configuration.needNewResources; removal goes through the
            // iterator so the map is not modified during iteration.
            if (entry == null || Configuration.needNewResources(configChanges, entry.configFlags)
            ) {
                it.remove()
            }
        }
    }

    /**
     * Keys compare both theme and resource id, so the same drawable under two themes is cached
     * twice.
     */
    class CacheKey(
        private val theme: Resources.Theme,
        @AnyRes private val resourceId: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is CacheKey) {
                return false
            }
            return if (theme != other.theme) {
                false
            } else if (resourceId != other.resourceId) {
                false
            } else {
                true
            }
        }

        /**
         * Hashes the same two fields that equals compares, so equal keys always land in the same
         * bucket.
         */
        override fun hashCode() = theme.hashCode() * 31 + resourceId.hashCode()

        override fun toString() = "Key(theme=$theme, id=$resourceId)"
    }

    /**
     * configFlags records which configuration changes make the parsed image stale.
     */
    class ImageVectorEntry(
        val imageVector: ImageVector,
        val configFlags: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ImageVectorEntry) {
                return false
            }
            return if (imageVector != other.imageVector) {
                false
            } else if (configFlags != other.configFlags) {
                false
            } else {
                true
            }
        }

        override fun hashCode() = imageVector.hashCode() * 31 + configFlags.hashCode()

        override fun toString() =
            "ImageVectorEntry(imageVector=$imageVector, configFlags=$configFlags)"
    }
}
