package app.location

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.mapscreen.ConfirmationDialog
import com.callador.atidriver.R
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.isGranted

/**
 * Asks for the location permission when the screen opens, and calls onPermissionGranted once it is
 * held (precise or approximate), onPermissionDenied when the user refuses it.
 * showPermissionDialog shows a dialog that explains the permission: with showSettingsPermission
 * its button opens the app's settings through settingsMoveHandler, else it asks again; its
 * cancel calls onPermissionDialogCancel.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun checkLocationPermission(
    showPermissionDialog: Boolean,
    onPermissionGranted: () -> Unit,
    onPermissionDenied: () -> Unit,
    onPermissionDialogCancel: () -> Unit,
    showSettingsPermission: Boolean = false,
    settingsMoveHandler: () -> Unit = {}
) {
    // Either permission is enough, so granting only approximate location still calls
    // onPermissionGranted.
    val permissions = rememberMultiplePermissionsState(
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    ) { result ->
        if (result.values.any { it }) onPermissionGranted() else onPermissionDenied()
    }
    // Read on each recomposition. The LaunchedEffect below acts only on the value at first
    // composition.
    val granted = permissions.permissions.any { it.status.isGranted }
    // Runs once, on first composition. If permission is already held it calls back, otherwise it
    // asks unless the explaining dialog should come first.
    LaunchedEffect(Unit) {
        if (granted) onPermissionGranted()
        else if (!showPermissionDialog) permissions.launchMultiplePermissionRequest()
    }
    // Either button closes the dialog until the screen asks for it again.
    var dialogOpen by remember(showPermissionDialog, showSettingsPermission) { mutableStateOf(true) }
    // With showSettingsPermission the dialog shows even when permission is held, so the settings
    // route stays reachable.
    if (dialogOpen && showPermissionDialog && (!granted || showSettingsPermission)) {
        ConfirmationDialog(
            R.string.location_permission_title,
            R.string.location_permission_message,
            if (showSettingsPermission) R.string.setting else R.string.confirm,
            R.string.cancel,
            {
                dialogOpen = false
                onPermissionDialogCancel()
            },
            {
                dialogOpen = false
                // The settings route leaves the result to the caller. Asking again reports through
                // the callback above.
                if (showSettingsPermission) settingsMoveHandler() else permissions.launchMultiplePermissionRequest()
            }
        )
    }
}
