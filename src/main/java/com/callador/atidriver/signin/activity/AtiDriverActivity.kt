/*
 * Hosts the whole Compose app: the activity draws edge to edge, wraps everything in AppTheme and
 * places AppNavigation inside a Scaffold. The Scaffold's state and snackbar host come from the
 * remembered app state.
 */
package com.callador.atidriver.signin.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import com.callador.atidriver.core.base.rememberAppState
import app.navigation.AppNavigation
import theme.AppTheme
import theme.SnackbarActionColor

class AtiDriverActivity : BaseAtiDriverActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning off decor fitting lets content draw behind the system bars, so the composables
        // must handle insets; the snackbar padding below is one such place.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            RenderScreen()
        }
    }

    @Composable
    fun RenderScreen() {
        AppTheme {
            // Remembered in composition, so the same app state, including scaffoldState and its
            // snackbar host state, survives recomposition and is shared with AppNavigation.
            val appState = rememberAppState()
            // The content lambda ignores the Scaffold's padding values, so AppNavigation gets the
            // full area and handles its own spacing. Snackbars get only bottom navigation bar
            // padding, so they sit above that bar.
            Scaffold(
                scaffoldState = appState.scaffoldState,
                snackbarHost = {
                    SnackbarHost(
                        hostState = it,
                        snackbar = { data ->
                            Snackbar(
                                snackbarData = data,
                                modifier = Modifier.windowInsetsPadding(
                                    WindowInsets.navigationBars.only(WindowInsetsSides.Bottom)
                                ),
                                actionColor = SnackbarActionColor
                            )
                        }
                    )
                },
                content = { _ ->
                    AppNavigation(appState)
                }
            )
        }
    }
}
