/*
 * Gives each destination one route string, used both to register it and to navigate to it.
 */
package app.navigation

sealed class ScreenRoute(val route: String) {

    object SplashScreenRoute : ScreenRoute("splash_screen")

    object LoginScreenRoute : ScreenRoute("login_screen")

    object HomeScreenRoute : ScreenRoute("home_screen")

    object AssetDetailScreenRoute : ScreenRoute("asset_detail_screen")

    object ForgotPasswordScreenRoute : ScreenRoute("forgot_password_screen")

    /**
     * Appends one path segment, so "abc" on AssetDetailScreenRoute gives
     * "asset_detail_screen/abc".
     */
    fun buildRoute(assetContent: String): String {
        return "$route/$assetContent"
    }
}
