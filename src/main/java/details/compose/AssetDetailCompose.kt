/*
 * Builds the asset detail screen in Jetpack Compose: a top bar with name, serial number/VIN and a
 * map-type menu, a map filling 65% of the remaining height, and a bordered panel with last
 * location, asset details and cargo status. DetailLayout is the entry point. It wires system back,
 * logs one analytics event, renders ShowDetailScreen and turns the view model's errorState into a
 * snackbar. ShowDetailScreen observes AssetDetailViewModel's LiveData (loading, location updates,
 * map type, permission flags) and passes plain values and callbacks down to the stateless
 * composables. Both back paths set loading to true, stop location tracking and navigate up, in
 * that order.
 */
package details.compose

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.google.android.gms.maps.model.LatLng
import com.callador.atidriver.R
import failure.AppFailure
import com.callador.atidriver.core.base.AppState
import com.callador.atidriver.core.data.model.AssetContent
import theme.AppColors
import app.location.MapDefaults.UiState
import com.google.maps.android.compose.MapType
import com.callador.atidriver.details.viewmodel.AssetDetailViewModel
import app.location.DateFormatter
import app.location.checkLocationPermission
import app.mapscreen.HeadingText
import app.mapscreen.LabelInfoRow
import app.mapscreen.LoadingDialog
import app.mapscreen.DividerWithSpacing
import app.mapscreen.MapContent
import app.mapscreen.ShowLocationSettingDialog
import app.mapscreen.buildErrorAction
import app.mapscreen.openAppSettings

/**
 * Renders the app bar with the back icon, the name and subtitle column, and the map-type menu.
 * Serial number and VIN fall back to the no_data string independently, so the subtitle can show
 * one real value beside the fallback.
 */
@Composable
fun TopBar(
    asset: AssetContent,
    normalMap: Boolean?,
    mapTypeChangeListener: (MapType) -> Unit,
    onBackClick: () -> Unit
) {
    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = colorResource(id = R.color.white),
        elevation = 5.dp
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Icon(
                Icons.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
                    .clickable { onBackClick() }
            )
            val serialNumberText = if (asset.device?.serialNumber.isNullOrEmpty()) {
                stringResource(id = R.string.no_data)
            } else {
                // The non-null assertion is reached only after the check above found serialNumber
                // neither null nor empty.
                asset.device?.serialNumber!!
            }
            val vinText = if (asset.vin.isNullOrEmpty()) {
                stringResource(id = R.string.no_data)
            } else {
                asset.vin
            }
            // weight(1f) gives the text column all width left after the back icon and the menu, so
            // long values ellipsize on one line instead of pushing the menu aside.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = asset.name ?: stringResource(id = R.string.no_data),
                    color = colorResource(id = R.color.black),
                    fontSize = 18.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.SansSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = "$serialNumberText / $vinText",
                    color = colorResource(id = R.color.app_bar_secondary),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.SansSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                MapTypeMenu(
                    onMapTypeChange = mapTypeChangeListener,
                    normalMap = normalMap
                )
            }
        }
    }
}

/**
 * Shows the result of fetchAddress(); no_data appears when lastLocation or address is null, or
 * when fetchAddress itself returns null.
 */
@Composable
fun LastLocationAddress(asset: AssetContent) {
    Text(
        text = asset.lastLocation?.address?.fetchAddress() ?: stringResource(id = R.string.no_data),
        modifier = Modifier.padding(start = 16.dp),
        color = colorResource(id = R.color.text_color),
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif
    )
}

/**
 * labelValue is a string resource id, not a status code. Only R.string.loaded gets the darker
 * colour and medium weight; any other id keeps detail_info and normal weight.
 */
@Composable
fun CargoStatus(labelValue: Int) {
    var infoColorValue = R.color.detail_info
    var weight = FontWeight.Normal
    if (labelValue == R.string.loaded) {
        infoColorValue = R.color.detail_info_dark
        weight = FontWeight.Medium
    }

    LabelInfoRow(
        stringResource(id = R.string.cargo_label),
        stringResource(id = labelValue),
        colorResource(id = infoColorValue),
        infoStyle = weight
    )
}

/**
 * Accepts a null asset; a null asset or a null timestamp both show no_data, otherwise the
 * date_prefix string and the formatted timestamp are joined by one space.
 */
@Composable
fun LocationLastReported(asset: AssetContent?) {
    Text(
        text = if (asset?.locationLastReported == null) {
            stringResource(id = R.string.no_data)
        } else {
            "${stringResource(id = R.string.date_prefix)} ${
                DateFormatter.formatTimestamp(asset.locationLastReported)
            }"
        },
        modifier = Modifier.padding(start = 16.dp),
        color = colorResource(id = R.color.secondary_text_color),
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif
    )
}

/**
 * A missing lat or lng each defaults to 0.0 on its own, so an asset with no last location is
 * placed at (0.0, 0.0). defaultLocation is the device position from location updates and may be
 * null.
 */
@Composable
fun AssetMap(
    asset: AssetContent,
    defaultLocation: LatLng?,
    normalMap: Boolean?,
    refreshPermissionHandler: () -> Unit
) {
    // LatLng is built on every recomposition from the current asset, so there is no cached
    // position to keep in sync.
    val assetPosition = LatLng(
        asset.lastLocation?.lat ?: 0.0,
        asset.lastLocation?.lng ?: 0.0
    )
    MapContent(
        defaultLocation,
        assetPosition,
        R.drawable.ic_asset_map_drawable,
        normalMap,
        refreshPermissionHandler
    )
}

/**
 * Missing year, make or model become empty strings before joining with spaces. trim() only strips
 * the ends: year 2019, no make, model "X" gives "2019  X" with two spaces, while all three missing
 * gives "" and shows no_data.
 */
@Composable
fun AssetDetails(asset: AssetContent?) {
    val year = asset?.getAssetYear() ?: ""
    val make = asset?.make ?: ""
    val model = asset?.model ?: ""
    val details = "$year $make $model".trim()
    LabelInfoRow(
        stringResource(id = R.string.details_label),
        if (details.isEmpty()) stringResource(id = R.string.no_data) else details
    )
    // Falls back to the group's own name when the asset carries no group name
    var groupName = asset?.assetGroupName ?: ""
    // An empty assetGroupName is treated like a null one, and the same holds for assetGroup.name.
    if (groupName.isEmpty()) {
        val assetGroupName = asset?.assetGroup?.name ?: ""
        groupName = if (assetGroupName.isEmpty()) {
            stringResource(id = R.string.no_data)
        } else {
            assetGroupName
        }
    }
    LabelInfoRow(stringResource(id = R.string.groups_label), groupName)
}

/**
 * hiltViewModel() as the default supplies the view model scoped to the current navigation entry,
 * so ShowDetailScreen and this layout share one instance.
 */
@Composable
fun DetailLayout(
    appState: AppState,
    assetContent: AssetContent,
    model: AssetDetailViewModel = hiltViewModel()
) {

    // isLoading is read during composition, so while it stays true any visible snackbar is
    // dismissed on each recomposition.
    if (model.isLoading.value) {
        appState.dismissSnackBar()
    }

    // System back does the same as the top bar's back icon: it raises the loading flag, stops
    // location tracking and navigates up.
    BackHandler(enabled = true) {
        model.setIsLoading(true)
        model.stopLocationTracking()
        appState.navController.navigateUp()

    }

    // LaunchedEffect(Unit) runs once when DetailLayout enters composition, so the screen event is
    // logged once rather than on every recomposition.
    LaunchedEffect(Unit) {
        logScreenAnalytics(model::trackEvent, assetContent)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(
                WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Vertical)
            )
    ) {
        ShowDetailScreen(appState.navController, assetContent, model)

        // Reading errorState.value here makes a new failure trigger recomposition of this Box.
        val result = model.errorState.value

        // The failure is shown and then reset to AppFailure.None, so each failure produces one
        // snackbar. Without the reset, the same snackbar would be requested again on every
        // recomposition.
        if (result != AppFailure.None) {
            appState.showSnackBar(
                errorState = result,
                snackbarData = buildErrorAction(result),
                onDismiss = {
                    appState.scaffoldState.snackbarHostState.currentSnackbarData
                        ?.dismiss()
                },
                onAction = { failure ->
                    if (failure.source == "CARGO_EVENT") {
                        // Only failures whose source is "CARGO_EVENT" get a retry here; actions
                        // for any other source do nothing. A null asset id is sent as an empty
                        // string, matching the initial fetch.
                        model.fetchLastCargoEvent(
                            assetContent.id ?: ""
                        )
                    }
                }
            )
            model.setFailure(AppFailure.None)
        }
    }
}

/**
 * Stacks the panel sections in a fixed order: heading, address, timestamp, divider, details,
 * divider, cargo. cargoStatus is a string resource id forwarded to CargoStatus.
 */
@Composable
fun LocationDetails(asset: AssetContent, cargoStatus: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.background))
    ) {
        HeadingText(R.string.last_known_location, 8, 16)
        LastLocationAddress(asset)
        LocationLastReported(asset)
        DividerWithSpacing()
        AssetDetails(asset)
        DividerWithSpacing()
        CargoStatus(cargoStatus)
    }
}

@Composable
fun ShowDetailScreen(
    navController: NavController,
    assetContent: AssetContent,
    detailsViewModel: AssetDetailViewModel
) {

    val context = LocalContext.current

    // Fetches the last cargo event once when this screen enters composition; a null asset id
    // becomes an empty string.
    LaunchedEffect(Unit) {
        detailsViewModel.fetchLastCargoEvent(assetContent.id ?: "")
    }

    // cargoStatus is read through .value further down, so a fetched status recomposes the details
    // panel.
    val cargoStatus = detailsViewModel.cargoStatus

    val isLoading by detailsViewModel.loadingState.observeAsState()
    val locationStatus by detailsViewModel.locationUpdates.observeAsState()
    val normalMap by detailsViewModel.normalMap.observeAsState()
    val permissionToDisplay by detailsViewModel.changeLocationPermissionVisible.observeAsState(false)
    val showPermission by detailsViewModel.shouldShowLocationPermissionDialog.observeAsState()
    // A null loadingState, before any value arrives, counts as not loading.
    if (isLoading == true) {
        LoadingDialog()
    }
    // A location update that carries an exception opens the location settings dialog, and its
    // callback restarts tracking.
    if (locationStatus?.exception != null) {
        ShowLocationSettingDialog(locationStatus?.exception) {
            detailsViewModel.startLocationTracking()
        }
    }
    // The change-permission flag being true forces the prompt visible. Otherwise the prompt
    // follows shouldShowLocationPermissionDialog, with null read as false.
    val isPermissionVisible = if (permissionToDisplay == true) {
        true
    } else {
        showPermission ?: false
    }
    val isSettingsPermissionVisible = permissionToDisplay ?: false
    // The three positional callbacks start tracking, mark the permission as requested, and mark
    // the change prompt as displayed, in that order. Before opening app settings, the settings
    // handler clears changeLocationPermissionVisible to null, which both flags above then read as
    // false.
    checkLocationPermission(
        isPermissionVisible,
        {
            detailsViewModel.startLocationTracking()
        },
        {
            detailsViewModel.markLocationPermissionRequested()
        },
        {
            detailsViewModel.markChangeLocationPermissionDisplayed()
        },
        showSettingsPermission = isSettingsPermissionVisible,
        settingsMoveHandler = {
            detailsViewModel.changeLocationPermissionVisible.value = null
            openAppSettings(context)
        }
    )

    Column(modifier = Modifier.background(colorResource(id = R.color.background))) {
        // onBackClick runs the same three steps as the system BackHandler, so both exits leave
        // tracking stopped.
        TopBar(
            assetContent,
            normalMap,
            mapTypeChangeListener = {
                detailsViewModel.setMapType(it)
            },
            onBackClick = {
                detailsViewModel.setIsLoading(true)
                detailsViewModel.stopLocationTracking()
                navController.navigateUp()
            }
        )
        // The 0.65/0.35 weights split the column height left after the top bar between the map and
        // the details panel.
        Row(
            modifier = Modifier
                .weight(0.65f)
                .graphicsLayer { shadowElevation = 10f }
        ) {
            // locationStatus?.latLng stays null until the first location update arrives. Resetting
            // the change-permission flag is the only action the map passes back up.
            AssetMap(assetContent,
                locationStatus?.latLng,
                normalMap,
                refreshPermissionHandler = {
                    detailsViewModel.resetChangeLocationPermission()
                })
        }

        // Only the top corners are rounded on the 0.5dp outline, which frames the panel as a sheet
        // below the map.
        Surface(
            modifier = Modifier
                .weight(0.35f)
                .fillMaxHeight()
                .fillMaxWidth()
                .border(
                    0.5.dp,
                    colorResource(id = R.color.outline),
                    RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp)
                ), elevation = 5.dp
        ) {
            LocationDetails(assetContent, cargoStatus.value)
        }

    }
}

/**
 * The expanded flag is local remembered state. The button toggles it, and choosing either item or
 * dismissing the menu sets it to false, so the menu never stays open after a selection.
 */
@Composable
fun MapTypeMenu(
    onMapTypeChange: (MapType) -> Unit,
    normalMap: Boolean?
) {
    val expanded = remember { mutableStateOf(false) }
    IconButton(onClick = {
        expanded.value = !expanded.value
    }) {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = null,
        )
    }

    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = {
            expanded.value = false
        },
        modifier = Modifier.padding()
    ) {

        DropdownMenuItem(onClick = {
            onMapTypeChange.invoke(MapType.SATELLITE)
            expanded.value = false
        }) {
            Text(
                text = stringResource(id = R.string.satellite),
                modifier = Modifier.weight(1f),
                color = if (normalMap == true) {
                    Color.Black
                } else {
                    colorResource(id = R.color.icon_blue)
                }
            )

            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(id = R.drawable.ic_satellite_icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = AppColors.iconTint().copy(alpha = ContentAlpha.medium)
            )
        }
        DropdownMenuItem(onClick = {
            onMapTypeChange.invoke(MapType.NORMAL)
            expanded.value = false
        }) {
            Text(
                text = stringResource(id = R.string.normal),
                modifier = Modifier.weight(1f),
                color = if (normalMap == true) {
                    colorResource(id = R.color.icon_blue)
                } else {
                    Color.Black
                }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                painter = painterResource(id = R.drawable.ic_terrain_icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = AppColors.iconTint().copy(alpha = ContentAlpha.medium)
            )
        }


    }
}

/**
 * A plain function that takes the logger as a parameter, so it can run without Compose. Only
 * non-null values are put in the map: an asset with an id but no device logs just "assetId", under
 * the "SCREEN_ASSET_DETAIL" name with UiState.Idle.
 */
fun logScreenAnalytics(
    logger: (UiState, String, HashMap<String, Any>) -> Unit,
    assetContent: AssetContent
) {
    logger(
        UiState.Idle,
        "SCREEN_ASSET_DETAIL",
        hashMapOf<String, Any>().apply {
            assetContent.id?.let {
                put("assetId", it)
            }
            // A device with a null serialNumber adds nothing, so an absent device and a device
            // without a serial number give the same map.
            assetContent.device?.let {
                it.serialNumber?.let {
                    put("serialNumber", it)
                }
            }
        }
    )
}
