/*
 * Holds the scaffold, navigation controller and a coroutine scope for a screen tree, and shows
 * snackbars in that scope. showSnackBar launches a job that suspends until the snackbar ends and
 * then hands the result to a callback. dismissSnackBar hides the visible snackbar and cancels the
 * last launched job.
 */
package com.callador.atidriver.core.base

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarResult
import androidx.compose.runtime.Stable
import androidx.navigation.NavHostController
import com.callador.atidriver.core.model.ErrorMsgNAction
import failure.AppFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.location.MapDefaults.Outcome

@Stable
class AppState(
    val scaffoldState: ScaffoldState,
    private val snackbarScope: CoroutineScope,
    val navController: NavHostController,
) {

    /**
     * Only the most recently launched snackbar job; dismissSnackBar cancels it and clears it.
     */
    private var snackbarJob: Job? = null

    fun showSnackBar(
        errorState: AppFailure,
        snackbarData: ErrorMsgNAction,
        duration: SnackbarDuration = SnackbarDuration.Long,
        onDismiss: () -> Unit = {},
        onAction: (AppFailure) -> Unit = {}
    ) {
         // showSnackbar suspends until the user dismisses it, taps the action or the duration runs
         // out, so the callbacks run inside this job.
         snackbarJob = snackbarScope.launch {
            when (scaffoldState.snackbarHostState.showSnackbar(
                message = snackbarData.message,
                actionLabel = snackbarData.actionLabel,
                duration = duration
            )) {
                SnackbarResult.Dismissed -> onDismiss()

                SnackbarResult.ActionPerformed -> {
                    // An action tap calls onAction only when the data asks for RETRY; any other
                    // outcome ends without calling onDismiss either.
                    if (snackbarData.shouldPerformAction == Outcome.RETRY) {
                        scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
                        onAction(errorState)
                    }
                }
            }
        }
    }
fun dismissSnackBar() {
    scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
    snackbarJob?.cancel()
    snackbarJob = null
}
}
