/*
 * Turns a drawable resource, vector or bitmap, into a map marker icon. It draws the drawable onto
 * a new bitmap of the drawable's intrinsic size, then wraps that bitmap with
 * BitmapDescriptorFactory.
 */
package maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object BitmapDescriptorHelper {

    /** A map marker icon drawn from any drawable, vector or bitmap, at its own size. */
    fun fromResource(context: Context, @DrawableRes resId: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        // ARGB_8888 keeps the alpha channel, so transparent parts of the drawable stay transparent
        // on the map.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        // Without these bounds the drawable would draw into an empty rectangle and the bitmap
        // would stay blank.
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
