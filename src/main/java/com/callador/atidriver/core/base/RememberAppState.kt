/*
 * Creates and remembers the AppState for a composition, and each default scaffold state,
 * navigation controller and scope is remembered on its own.
 */
package com.callador.atidriver.core.base

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope

/**
 * remember is keyed on all three arguments, so a new AppState is built only when a caller passes a
 * different scaffold state, controller or scope.
 */
@Stable
@Composable
fun rememberAppState(
    scaffoldState: ScaffoldState = rememberScaffoldState(
        snackbarHostState = remember { SnackbarHostState() }),
    navController: NavHostController = rememberNavController(),
    snackbarScope: CoroutineScope = rememberCoroutineScope(),
) = remember(scaffoldState, navController, snackbarScope) {
    AppState(scaffoldState, snackbarScope, navController)
}
