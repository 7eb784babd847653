/*
 * Builds the app's navigation graph, mapping each ScreenRoute string to the composable shown for
 * it and giving every screen the same AppState, whose navController drives the graph. The detail
 * destination works differently from the others. Its path carries one asset segment, which
 * AssetContentNavType turns into an AssetContent. That value is read back from the back stack
 * entry and passed to DetailLayout.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.assetlist.AssetListLayout
import app.forgotpassword.compose.ShowForgotPasswordScreen
import app.navigation.ScreenRoute.AssetDetailScreenRoute
import app.navigation.ScreenRoute.ForgotPasswordScreenRoute
import app.navigation.ScreenRoute.HomeScreenRoute
import app.navigation.ScreenRoute.LoginScreenRoute
import app.navigation.ScreenRoute.SplashScreenRoute
import app.signin.compose.ShowSignInScreen
import splash.ShowSplashScreen
import com.callador.atidriver.core.base.AppState
import com.callador.atidriver.core.data.model.AssetContent
import details.compose.DetailLayout

@Composable
fun AppNavigation(appState: AppState) {
    // Splash is the start destination, so it is the first screen composed when the host appears.
    NavHost(appState.navController, SplashScreenRoute.route) {
        composable(SplashScreenRoute.route) {
            ShowSplashScreen(appState)
        }
        composable(LoginScreenRoute.route) {
            ShowSignInScreen(appState)
        }
        composable(ForgotPasswordScreenRoute.route) {
            ShowForgotPasswordScreen(appState)
        }
        composable(HomeScreenRoute.route) {
            AssetListLayout(appState)
        }
        // Matches paths built by AssetDetailScreenRoute.buildRoute, such as
        // asset_detail_screen/<json>, where the segment is decoded by
        // AssetContentNavType.parseValue.
        composable(route = "${AssetDetailScreenRoute.route}/{asset}",
            arguments = listOf(
                navArgument("asset") {
                    // Make argument type safe
                    type = AssetContentNavType
                    // marking this a required argument
                    nullable = false
                }
            )
        ) { backStackEntry ->
            val content = backStackEntry.arguments?.getParcelable<AssetContent>("asset")!!
            DetailLayout(appState, content)
        }
    }
}
