/*
 * Renders a searchable, paged list of assets in Jetpack Compose, with state held by
 * AssetListViewModel. AssetListLayout is the entry point: it logs the screen view, handles
 * location permission and settings prompts, and stops tracking once a valid fix arrives. It passes
 * that location down through AssetListScaffold and AssetListScreen to each AssetListItem, which
 * uses it for a distance subtitle. The scaffold holds the search bar, swipe-to-refresh, logout
 * dialog and loading overlay, and every user action is forwarded to the view model. Failures are
 * shown as snackbars and then cleared in the view model, and tapping an item opens the detail
 * route with the asset encoded as JSON.
 */
package app.assetlist

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import failure.AppFailure
import app.location.LocationHelper
import app.mapscreen.ConfirmationDialog
import app.mapscreen.LoadingIndicatorBox
import app.mapscreen.OnBottomReached
import app.mapscreen.SheetState
import app.mapscreen.ShowLocationSettingDialog
import app.mapscreen.buildErrorAction
import app.navigation.ScreenRoute
import app.config.ServiceConfig
import theme.AppColors
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.callador.atidriver.R
import com.callador.atidriver.assetlist.viewmodel.AssetListViewModel
import com.callador.atidriver.core.base.AppState
import com.callador.atidriver.core.data.model.AssetContent
import app.location.MapDefaults.UiState
import app.location.checkLocationPermission

@Composable
fun AssetListItem(
    asset: AssetContent,
    assetClickedCallback: (AssetContent, Int) -> Unit,
    position: Int,
    userLocation: LatLng?,
) {
    // Copied into a local val so the null check below smart-casts it; the compiler does not
    // smart-cast a property read from another class.
    val lastLocation = asset.lastLocation
    // The distance is shown only when the user location is non-null and valid and the asset's last
    // location is non-null and valid. Otherwise only the serial number is shown, or an empty
    // string when the device or its serial is missing.
    val title = if (userLocation != null && LocationHelper.isValidLocation(userLocation) && lastLocation != null && lastLocation.isValid())
        String.format(stringResource(R.string.sn_n_distance), asset.device?.serialNumber ?: "", LocationHelper.distance(lastLocation, userLocation))
    else
        asset.device?.serialNumber ?: ""

    // The whole row is the tap target, and it reports both the asset and its index in the list.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { assetClickedCallback(asset, position) },
        color = AppColors.screenBackground(),
    ) {
        Row(modifier = Modifier.padding(16.dp).wrapContentHeight(Alignment.CenterVertically)) {
            Image(
                painter = painterResource(id = R.drawable.ic_asset_list_drawable),
                contentDescription = "",
                modifier = Modifier.height(40.dp).width(40.dp).align(Alignment.CenterVertically),
                contentScale = ContentScale.Fit,
            )
            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) gives the text column all remaining width, so the arrow image stays at
            // the right edge even with long names.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = asset.name ?: "",
                    fontSize = 16.sp,
                    color = AppColors.primaryText(),
                )
                Text(
                    text = title,
                    fontSize = 14.sp,
                    color = AppColors.secondaryText(),
                )
            }
            Image(
                painter = painterResource(id = R.drawable.ic_list_right_arrow),
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterVertically),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
fun AssetListScreen(assetListViewModel: AssetListViewModel, navController: NavController, userLocation: LatLng?) {
    val assetListModel = assetListViewModel.assetListFlow.observeAsState()
    val emptyState by assetListViewModel.emptyStateFlow
    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors.screenBackground()),
    ) {
        val assets = assetListModel.value
        if (!assets.isNullOrEmpty())
            AssetList(
                assetClickedCallback = { clickedAsset, currentPosition ->
                    logAssetSelected(clickedAsset, assetListViewModel::logAnalytics)
                    val jsonAsset = Uri.encode(Gson().toJson(clickedAsset))
                    navController.navigate(ScreenRoute.AssetDetailScreenRoute.buildRoute(jsonAsset))
                },
                assetListViewModel = assetListViewModel,
                userLocation = userLocation,
            )

        if (emptyState) {
            LoadingIndicator()
        }
    }
}

@Composable
fun AssetListLayout(appState: AppState, viewModel: AssetListViewModel = hiltViewModel()) {
    val locationValue by viewModel.locationUpdates.observeAsState()
    val showPermissionDialog by viewModel.shouldShowLocationPermissionDialog.observeAsState()
    // Keyed on Unit, so the screen-view event is logged once when this enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.logAnalytics(UiState.Idle, "SCREEN_ASSET_LIST")
    }

    // A location result that carries an exception opens the settings dialog, and its callback
    // restarts tracking.
    if (locationValue?.exception != null) {
        ShowLocationSettingDialog(locationValue?.exception) {
            viewModel.startLocationTracking()
        }
    }

    // showPermissionDialog is null until the LiveData emits, and is treated as false until then.
    checkLocationPermission(
        showPermissionDialog ?: false, onPermissionGranted = {
            viewModel.startLocationTracking()
        },
        onPermissionDenied = {
            viewModel.markLocationPermissionRequested()
        },
        onPermissionDialogCancel = {
            viewModel.markChangeLocationPermissionDisplayed()
        },
    )

    val latLng = locationValue?.latLng
    // This runs in the composable body, so stopLocationTracking is called again on each
    // recomposition for as long as a valid latLng is held.
    if (latLng != null && LocationHelper.isValidLocation(latLng))
        viewModel.stopLocationTracking()

    // Only the bottom system-bar inset is applied here; AssetListScaffold applies the top inset
    // itself.
    Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Bottom))) {
        AssetListScaffold(appState.navController, viewModel, appState.scaffoldState, latLng)
        val appFailure by viewModel.errorState
        if (appFailure != AppFailure.None) {
            // The retry action refetches only for failures whose source is "assetList", and it
            // uses the current search query.
            appState.showSnackBar(
                appFailure,
                buildErrorAction(appFailure),
                onDismiss = { appState.scaffoldState.snackbarHostState.currentSnackbarData?.dismiss() },
                onAction = { failure ->
                    if (failure.source == "assetList")
                        viewModel.fetchAssetList(viewModel.getSearchQuery())
                },
            )
            // Resetting to None after the snackbar is queued stops the same failure from being
            // shown again on the next recomposition.
            viewModel.setFailure(AppFailure.None)
        }
        // Sets refreshingFlow to true once, when this Box first enters composition.
        LaunchedEffect(Unit) {
            viewModel.refreshingFlow.value = true
        }
    }
}

@Composable
fun AssetList(assetClickedCallback: (AssetContent, Int) -> Unit, assetListViewModel: AssetListViewModel, userLocation: LatLng?) {
    Column(Modifier.fillMaxSize()) {
        val lazyListState = rememberLazyListState()
        // Reads the current value directly instead of observing it; AssetListScreen already
        // observes assetListFlow and calls this only when the list is non-empty.
        val listState = assetListViewModel.assetListFlow.value
        if (!listState.isNullOrEmpty()) {
            // Label shows the loaded count against assetListViewModel.totalCount, the server
            // total.
            Text(
                text = stringResource(R.string.asset_count_lbl, listState.count(), assetListViewModel.totalCount),
                modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 16.dp),
                color = AppColors.primaryText(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            LazyColumn(state = lazyListState) {
                itemsIndexed(listState) { index, asset ->
                    AssetListItem(asset, assetClickedCallback, index, userLocation)
                }
            }
            // Paging happens only when the list is scrolled to the end. More is requested only
            // while fewer items are loaded than the server total and at least ServiceConfig.pageSize
            // items are present. This keeps a short first page from starting another fetch.
            lazyListState.OnBottomReached {
                // Sizes are read from the flow when the callback runs, not from the listState
                // captured above. Example: if pageSize were 20 and the total 50, a list of 12
                // items fetches nothing, while 20 items calls refreshList.
                if ((assetListViewModel.assetListFlow.value?.size ?: 0) < assetListViewModel.totalCount) {
                    val loadedCount = assetListViewModel.assetListFlow.value?.size ?: 0
                    if (loadedCount >= ServiceConfig.pageSize)
                        assetListViewModel.refreshList()
                }
            }
        }
    }
}

@Composable
fun SearchErrorMessage(assetListViewModel: AssetListViewModel) {
    val searchState by assetListViewModel.drawerStateFlow
    val searchText by assetListViewModel.searchTextFlow
    // The hint shows only while the search bar is open and the text is shorter than 3 characters:
    // "ab" shows it and "abc" does not.
    if (searchState == SheetState.OPENED && searchText.length < 3)
        Text(
            text = stringResource(R.string.search_query_error),
            modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 16.dp),
            color = AppColors.primaryText(),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
}

@Composable
fun LoadingIndicator() {
    // Spinner card pinned to the top, full width, inside a scrollable column.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Card(
            modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 16.dp).fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            backgroundColor = AppColors.screenBackground(),
            elevation = 5.dp,
        ) {
            CircularProgressIndicator(Modifier.padding(16.dp))
        }
    }
}

@Composable
fun AssetListScaffold(navController: NavController, assetListViewModel: AssetListViewModel, scaffoldState: ScaffoldState, userLocation: LatLng?) {
    // Despite its name, logoutLoadingFlow controls whether the logout confirmation dialog is
    // visible; logoutInProgressFlow below triggers the navigation to login.
    val logoutDialog by assetListViewModel.logoutLoadingFlow
    if (logoutDialog)
        LogoutDialog(assetListViewModel)

    val isLogoutConfirmed by assetListViewModel.logoutInProgressFlow
    if (isLogoutConfirmed)
        LogoutConfirmEffect(navController)

    Column(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top)),
    ) {
        SearchBar(assetListViewModel)
        val loadingState by assetListViewModel.loadingFlow
        // isRefreshing stays false, so the swipe indicator never stays visible; progress is shown
        // by LoadingIndicatorBox from loadingFlow instead.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = false)
        // A pull resets view-model state before refetching with the current query, then dismisses
        // any snackbar still on screen.
        SwipeRefresh(state = swipeRefreshState,
            onRefresh = {
                assetListViewModel.resetState()
                assetListViewModel.logAnalytics(UiState.Failed, "ASSET_LIST_SWIPE_TO_REFRESH")
                assetListViewModel.fetchAssetList(assetListViewModel.getSearchQuery())
                scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            }
        ){
            Column(Modifier.fillMaxSize().background(AppColors.screenBackground())) {
                SearchErrorMessage(assetListViewModel)
                Box(Modifier.fillMaxSize()) {
                    AssetListScreen(assetListViewModel, navController, userLocation)
                    LoadingIndicatorBox(isLoading = loadingState)
                }
            }
        }
    }
}

@Composable
fun LogoutConfirmEffect(navController: NavController) {
    LaunchedEffect(Unit) {
        // Popping up to and including the home route removes it from the back stack, so pressing
        // back on the login screen cannot return to it.
        navController.navigate(ScreenRoute.LoginScreenRoute.route) {
            popUpTo(ScreenRoute.HomeScreenRoute.route) {
                inclusive = true
            }
        }
    }
}

@Composable
fun SearchBar(viewModel: AssetListViewModel) {
    val searchState by viewModel.drawerStateFlow
    val searchText by viewModel.searchTextFlow
    // Clear empties the query and text but leaves the bar open. Back also closes the bar and
    // refetches after setting the query to null.
    app.mapscreen.SearchBar(
        searchWidgetState = searchState,
        searchTextState = searchText,
        onClearClicked = {
            viewModel.setSearchQuery(null)
            viewModel.setSearchText("")
        },
        onBackClicked = {
            viewModel.setDrawerState(SheetState.CLOSED)
            viewModel.setSearchText("")
            viewModel.setSearchQuery(null)
            viewModel.resetState()
            viewModel.fetchAssetList(viewModel.getSearchQuery())
        },
        onSearchIconClicked = { viewModel.setDrawerState(SheetState.OPENED) },
        onSearchTriggered = {
            if (viewModel.getSearchQuery() != null && viewModel.isSearchQueryValid()) {
                // resetState is called before fetchAssetList here, the same order used by swipe
                // refresh and by the back action.
                viewModel.resetState()
                viewModel.fetchAssetList(viewModel.getSearchQuery())
            }
        },
        onTextChange = { queryParam ->
            viewModel.setSearchQuery(queryParam)
            if (viewModel.isSearchQueryValid())
                viewModel.restartDebounceTimer()
            viewModel.setSearchText(queryParam)
        },
        onLogoutClicked = { viewModel.setLogoutLoading(true) },
    )
}

@Composable
fun LogoutDialog(assetListViewModel: AssetListViewModel) {
    // Confirm calls logout, while cancel only clears the flag that shows this dialog.
    ConfirmationDialog(
        title = R.string.lbl_logout,
        text = R.string.sure_logout_message,
        positiveButtonLabel = R.string.confirm,
        negativeButtonLabel = R.string.cancel,
        onPositiveButtonClick = { assetListViewModel.logout() },
        onNegativeButtonClick = { assetListViewModel.setLogoutLoading(false) })
}

/**
 * Takes the logger as a function so callers can pass viewModel::logAnalytics. The map accepts only
 * non-null values, so a missing asset id or device id is left out instead of stored as null.
 */
fun logAssetSelected(asset: AssetContent, logger: (UiState, String, HashMap<String, Any>) -> Unit) {
    val extraInfo = HashMap<String, Any>()
    asset.id?.let {
        extraInfo["assetId"] = it
    }
    asset.device?.let { device ->
        device.id?.let { deviceId ->
            extraInfo["deviceId"] = deviceId
        }
    }
    logger(UiState.Failed, "ASSET_LIST_ITEM_SELECTED", extraInfo)
}
