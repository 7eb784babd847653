/*
 * Carries an AssetContent as a route argument. parseValue decodes the path text from JSON with
 * Gson, and put and get keep the result in the argument Bundle as a Parcelable.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavType
import com.google.gson.Gson
import com.callador.atidriver.core.data.model.AssetContent

object AssetContentNavType : NavType<AssetContent>(
    isNullableAllowed = false
) {
    override fun get(bundle: Bundle, key: String): AssetContent? {
        return bundle.getParcelable(key)
    }

    override fun parseValue(value: String): AssetContent {
        return Gson().fromJson(value, AssetContent::class.java)
    }

    override fun put(bundle: Bundle, key: String, value: AssetContent) {
        bundle.putParcelable(key, value)
    }

}
