package app.mapscreen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.callador.atidriver.R
import app.config.ServiceConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import maps.BitmapDescriptorHelper
import app.location.MapDefaults
import app.location.LocationHelper

/**
 * A Composable function to display a floating action button (FAB) on the map screen.
 *
 * @param icon The drawable resource ID for the image displayed in the floating action button.
 * @param tint The color resource ID used as the button's background color.
 * @param clickHandler A callback function to handle the click event of the floating action button.
 */
@Composable
fun MapFloatingActionButton(
    clickHandler: () -> Unit,
    icon: Int,
    tint: Int = R.color.white,
) {
    // Padding sits outside each button, so two stacked buttons are 10dp apart and 5dp from the
    // screen edges.
    val buttonModifier = Modifier.padding(5.dp)
    FloatingActionButton(
        onClick = { clickHandler() },
        modifier = buttonModifier,
        backgroundColor = colorResource(id = tint),
        content = {
            Image(
                painterResource(id = icon),
                contentDescription = "fab",
            )
        },
    )
}

/**
 * A Composable function to render the map content on the screen.
 * This function displays the map view along with markers for the car & device location and buttons for resetting the map view.
 *
 * @param deviceLocation The geographic location of the device.
 * @param carLocation The geographic location of the car; the camera starts here, or at a default position if it is not valid.
 * @param carIcon The drawable resource ID for the car marker.
 * @param normalMap When true the normal map type is shown, otherwise the satellite map type.
 * @param refreshPermissionHandler Called when the device location button is pressed without a valid device location.
 */
@Composable
fun MapContent(
    deviceLocation: LatLng?,
    carLocation: LatLng?,
    carIcon: Int,
    normalMap: Boolean?,
    refreshPermissionHandler: () -> Unit,
) {
    // Saved with CameraPositionState.Saver, so the camera survives recreation. The initializer
    // runs only on the first composition, so a car location that arrives or changes later never
    // moves the camera by itself; only the reset buttons do.
    val cameraState =
        rememberSaveable(
            saver = CameraPositionState.Saver,
        ) {
            CameraPositionState().apply {
                // ServiceConfig.scale is read only on first creation; a later change to it does
                // not alter the saved starting zoom.
                position =
                    if (carLocation != null && LocationHelper.isValidLocation(carLocation)) {
                        // A null or invalid car location falls back to the default position at
                        // zoom 3, which shows a wide area rather than the closer default map zoom.
                        CameraPosition.fromLatLngZoom(carLocation, ServiceConfig.scale)
                    } else {
                        // default google CameraPosition
                        CameraPosition.fromLatLngZoom(MapDefaults.DEFAULT_POSITION, 3f)
                    }
            }
        }

    // Zoom controls are turned off; zooming and recentering are left to gestures and the two
    // buttons below.
    var uiSettings by remember {
        // Kept across recompositions; assigning a new MapUiSettings here would recompose the map
        // with those settings.
        mutableStateOf(
            MapUiSettings(
                zoomControlsEnabled = false,
            ),
        )
    }
    // Built again on every recomposition, so a change to normalMap switches the map type at
    // once. Both null and false give the satellite type.
    val properties =
        MapProperties(
            mapType = if (normalMap == true) MapType.NORMAL else MapType.SATELLITE,
        )

    // Does nothing when the car location is null or invalid; no fallback runs.
    fun onResetClick() {
        // The local function is defined again on each recomposition, so a tap uses the car
        // location from the latest composition.
        carLocation?.let {
            if (LocationHelper.isValidLocation(it)) {
                resetCamera(it, cameraState)
            }
        }
    }

    // Without a valid device location this calls refreshPermissionHandler instead of moving the
    // camera, so the button doubles as a way to ask for location again.
    fun onResetMapClick() {
        // This is the same validity check the device marker uses, so the camera only goes where a
        // marker is drawn.
        if (deviceLocation != null && LocationHelper.isValidLocation(deviceLocation)) {
            resetCamera(deviceLocation, cameraState)
        } else {
            refreshPermissionHandler()
        }
    }
    // The column is declared after the map in the Box, so the buttons are drawn on top of it.
    Box(modifier = Modifier) {
        // Markers are drawn only for non-null, valid locations. A missing location simply leaves
        // its marker off the map rather than placing it at a fallback spot.
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraState,
            properties = properties,
            uiSettings = uiSettings,
            content = {
                // car marker
                if (carLocation != null && LocationHelper.isValidLocation(carLocation)) {
                    // Both markers get an empty title, so tapping them shows no info window text.
                    MapMarker(
                        context = LocalContext.current,
                        position = carLocation,
                        title = "",
                        iconRes = carIcon,
                    )
                }
                // device location marker
                if (deviceLocation != null && LocationHelper.isValidLocation(deviceLocation)) {
                    // The device marker always uses the fixed current-location drawable, unlike
                    // the car marker, whose icon comes from the caller.
                    MapMarker(
                        context = LocalContext.current,
                        position = deviceLocation,
                        title = "",
                        iconRes = R.drawable.map_current_location_circle,
                    )
                }
            },
        )
        // Stacked at the bottom end over the map: car reset on top, device reset below on a blue
        // background.
        Column(
            modifier =
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottom = 8.dp),
        ) {
            // Moves the camera to the car location if it is valid
            MapFloatingActionButton(
                { onResetClick() },
                R.drawable.ic_reset_vehicle_location,
            )
            // Moves the camera to the device location, or refreshes the permission if there is none
            MapFloatingActionButton(
                { onResetMapClick() },
                R.drawable.reset_map,
                R.color.icon_blue,
            )
        }
    }
}

/**
 * A Composable function to display a custom marker on the map.
 *
 * @param context The context from which the composable is called.
 * @param position The geographic coordinates for the marker's position.
 * @param title The title text associated with the marker.
 * @param iconRes The drawable resource ID for the marker's icon.
 */
@Composable
fun MapMarker(
    context: Context,
    position: LatLng,
    title: String,
    iconRes: Int,
) {
    // The descriptor is built again on every recomposition of the marker; the helper is called
    // with the composition's context.
    val icon = BitmapDescriptorHelper.fromResource(context, iconRes)
    // A fresh MarkerState on every recomposition puts the marker at the position passed in this
    // time, so it follows location updates.
    Marker(
        state = MarkerState(position = position),
        icon = icon,
        title = title,
    )
}

/**
 * A function to animate the camera to a specified location.
 *
 * @param location The geographic location to move the camera to.
 * @param cameraState The state holding the current camera position.
 */
fun resetCamera(
    location: LatLng,
    cameraState: CameraPositionState,
) {
    // Runs on the main thread because animate must touch the map from it. The launch on
    // GlobalScope is tied to no screen, so the animation is not cancelled when the map leaves
    // composition. Each tap starts a new animation, and it always uses the default map zoom,
    // whatever the user had zoomed to.
    GlobalScope.launch(Dispatchers.Main) {
        // animate suspends for as long as the camera moves; this coroutine ends when the move
        // finishes or is interrupted.
        cameraState.animate(CameraUpdateFactory.newLatLngZoom(location, ServiceConfig.scale))
    }
}

/**
 * An enumeration representing an opened or closed state.
 */
enum class SheetState {
    /**
     * SearchBar shows the search text field in this state.
     */
    OPENED,
    /**
     * SearchBar shows the title bar with the search and menu buttons in this state.
     */
    CLOSED,
}
