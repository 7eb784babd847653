/*
 * Shows the splash screen: a centered image, plus an update dialog while the view model's
 * forceUpdate flag is set. Once navigateReady becomes true, it navigates to the login route
 * instead. Choosing update sets launchPlayStore, which opens the Play Store and resets the flag.
 * Choosing "not now" marks navigation ready.
 */
package splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.callador.atidriver.R
import app.config.ServiceConfig
import app.location.MapDefaults
import app.mapscreen.ActionDialog
import app.mapscreen.ConfirmationDialog
import app.mapscreen.OpenPlayStore
import app.navigation.ScreenRoute
import com.callador.atidriver.core.base.AppState
import com.callador.atidriver.splash.viewmodel.SplashScreenViewModel

@Composable
fun ShowUpdateDialog(byPassForceUpgrade: () -> Unit, updateLaunchPlayStore: () -> Unit) {
    // When forceUpgradeShowContinue is true the user may skip the update via byPassForceUpgrade;
    // otherwise only the update action is offered.
    if (ServiceConfig.forceUpgradeShowContinue) {
        ConfirmationDialog(
            R.string.new_update,
            R.string.message_new_version_available,
            R.string.lbl_not_now,
            R.string.get_the_update,
            /** update button listener */
            updateLaunchPlayStore,
            /** not now button listener */
            byPassForceUpgrade
        )
    } else {
        ActionDialog(
            R.string.new_update,
            R.string.message_new_version_available,
            R.string.get_the_update,
            /** update button listener */
            updateLaunchPlayStore
        )
    }
}

@Composable
fun ShowSplashScreen(appState: AppState) {

    val splashViewModel: SplashScreenViewModel = hiltViewModel()
    // observeAsState holds null until the LiveData emits, so the check below compares with true
    // and treats null as not ready.
    val navigate = splashViewModel.navigateReady.observeAsState()
    val updateApp = splashViewModel.launchPlayStore
    val forceUpdateFlag = splashViewModel.forceUpdate

    // Keyed on Unit, so the analytics event is logged once when the screen enters composition, not
    // on each recomposition.
    LaunchedEffect(key1 = Unit, block = {
        splashViewModel.logAnalytics(MapDefaults.UiState.Idle, "SCREEN_SPLASH")
    })

    if (navigate.value == true) {
        LaunchedEffect(Unit) {
            appState.navController.navigate(ScreenRoute.LoginScreenRoute.route) {
                // Inclusive popUpTo removes the splash route from the back stack, so pressing back
                // after login does not return here.
                popUpTo(ScreenRoute.SplashScreenRoute.route) {
                    inclusive = true
                }
            }
        }
    } else {

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_fleet_locate_splash),
                contentDescription = null,
                contentScale = ContentScale.Fit
            )

        }

        if (forceUpdateFlag.value) {
            // Skipping marks navigation ready, which switches this screen to the navigate branch
            // on the next recomposition.
            ShowUpdateDialog(byPassForceUpgrade = splashViewModel::markNavigateReady, updateLaunchPlayStore = { splashViewModel.setLaunchPlayStore(true) })
        }
    }

    /**
     * When the update action was chosen in the dialog, open the Play Store and reset the flag
     */
    if (updateApp.value) {
        OpenPlayStore()
        // Resetting to false keeps the Play Store from opening again on later recompositions.
        splashViewModel.setLaunchPlayStore(false)
    }
}
