/*
 * Holds the state of a paged, searchable asset list screen and loads each page in two stages.
 * fetchAssetList asks GetAssetListUseCase for a page starting at loadedCount, in search mode when
 * the query is non-empty. When the page has items, fetchPlatformAssetList looks up the same ids
 * through AssetListByIdUseCase and copies valid last locations onto them. Pages accumulate in
 * assetListFlow until resetState clears the list and counters. Typed queries go through a 600 ms
 * debounce that restarts the list. Loading, empty, drawer, search text and logout flags are
 * exposed as Compose State, the list as LiveData.
 */
package com.callador.atidriver.assetlist.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.interactors.AssetListByIdUseCase
import app.interactors.GetAssetListUseCase
import app.interactors.GetAssetListUseCase.AssetListMode
import app.location.ErrorMapper
import app.location.MapDefaults
import app.mapscreen.SheetState
import com.google.gson.Gson
import com.callador.atidriver.core.base.BaseViewModelWithPreferences
import com.callador.atidriver.core.data.model.AssetContent
import com.callador.atidriver.core.data.model.AssetListModel
import app.location.LocationHelper
import kotlinx.coroutines.flow.collect
import analytics.AnalyticsManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import failure.AppFailure
import resource.Resource
import storage.Preferences

/**
 * ViewModel for Asset List.
 */
class AssetListViewModel constructor(@SuppressLint("StaticFieldLeak") private val context: Context, private val preferences: Preferences, private val getAssetListUseCase: GetAssetListUseCase,
    private val getPlatformAssetListByIdUseCase: AssetListByIdUseCase, private val analyticsManager: AnalyticsManager
    ) : BaseViewModelWithPreferences(
    context = context,
    analyticsManager = analyticsManager,
    preferences = preferences
) {

    // region Public Flows

    private val _refreshingFlow = MutableLiveData(false)
    val refreshingFlow: MutableLiveData<Boolean> get() = _refreshingFlow

    // endregion

    // region Private State

    private var countDownTimer: CountDownTimer? = null
    /**
     * The query used for fetching; it is kept apart from _searchTextFlow, which only holds the
     * displayed text.
     */
    private var searchQuery: String? = null

    private val _drawerStateFlow = mutableStateOf(SheetState.CLOSED)
    val drawerStateFlow: State<SheetState> = _drawerStateFlow

    private val _searchTextFlow = mutableStateOf("")
    val searchTextFlow: State<String> = _searchTextFlow

    private val _loadingFlow = mutableStateOf(false)
    val loadingFlow: State<Boolean> get() = _loadingFlow

    private var _assetListFlow = MutableLiveData<List<AssetContent>>()
    val assetListFlow: MutableLiveData<List<AssetContent>> get() = _assetListFlow
    /**
     * Holds the latest non-empty page from the list use case; mergeLocations edits its items in
     * place before they are appended.
     */
    private var assetListModel: AssetListModel = AssetListModel()

    private val _logoutLoadingFlow = mutableStateOf(false)
    val logoutLoadingFlow: State<Boolean> = _logoutLoadingFlow

    private val _logoutInProgress = mutableStateOf(false)
    val logoutInProgressFlow: State<Boolean> = _logoutInProgress

    private val _emptyStateFlow = mutableStateOf(false)
    val emptyStateFlow: State<Boolean> = _emptyStateFlow

    /**
     * Each fetch function overwrites this with the collection it launches.
     */
    private var job: Job? = null

    // endregion

    private var previousCount = 0
    /**
     * Set from the server total on every successful list load and sent with the success analytics
     * events.
     */
    var totalCount = 0
    /**
     * This is the offset passed to the list use case; only refreshList and resetState change it.
     */
    private var loadedCount = 0

    init {
        // The list and counters are cleared first, so the first request uses offset 0 and a null
        // query, which selects full list mode.
        resetState()
        fetchAssetList(searchQuery)
    }

    // region Debounce Timer

    fun restartDebounceTimer() {
        // Cancelling the pending timer means only the last change within 600 ms triggers a fetch.
        countDownTimer?.cancel()
        // The timer runs 600 ms in total with 1 ms ticks; only onFinish does any work.
        countDownTimer = object : CountDownTimer(600, 1) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // For example, "ab" fetches nothing, while "abc" clears the list and loads from
                // offset 0; nothing is fetched while a load is running.
                if (isSearchQueryValid() && !loadingFlow.value) {
                    resetState()
                    fetchAssetList(getSearchQuery())
                }
            }
        }.start()
    }
    // endregion

    private fun updateEmptyState() {
        // A null list does not count as empty, because the comparison with true fails.
        _emptyStateFlow.value = _assetListFlow.value?.isEmpty() == true
    }

    private fun collectContentIds(): ArrayList<String>  {
        // Items without an id become "" entries. This relies on content being non-null, which
        // holds because the only caller runs after a non-empty check.
        val ids = assetListModel.content!!.map { v -> v.id ?: "" }
        return ArrayList(ids)
    }

    private fun trackFailure(event: String, failure: AppFailure) {
            val props = HashMap<String, Any>()
            // The failure is mapped to an error body and stored as a JSON string under
            // "errorBody".
            props["errorBody"] = Gson().toJson(ErrorMapper.toErrorBody(failure, context))
            logAnalytics(
                eventName = event,
                logType = MapDefaults.UiState.Empty,
                hashMap = props
            )
    }

    private fun trackEvent(
        event: String
    ) {
        // Only the two list success events carry the total, as a string; all other events are
        // logged without properties.
        when(event) {
            "GET_AVS_ASSET_SUCCESS", "SEARCH_FOR_ASSET_SUCCESS" -> {
                val props  = HashMap<String, Any>()
                props["total"] = totalCount.toString()
                logAnalytics(
                    eventName = event,
                    logType = MapDefaults.UiState.Failed,
                    hashMap = props
                )
            }
            else -> {
                logAnalytics(
                    eventName = event,
                    logType = MapDefaults.UiState.Failed,
                )
            }
        }
    }
    // region Fetch Functions

    fun fetchAssetList(query: String?) {
        // Both null and "" select full list mode.
        if (!query.isNullOrEmpty()) getAssetListUseCase.mode = AssetListMode.SEARCH_ASSET_LIST
        else getAssetListUseCase.mode = AssetListMode.GET_ASSET_LIST
        // The old failure and the empty flag are cleared even when the guard below skips the
        // request.
        setFailure(AppFailure.None)
        _emptyStateFlow.value = false
        // A load already in progress blocks a second one, but the mode set above still changes.
        if (loadingFlow.value) return
        getAssetListUseCase.setSearchParams(query, loadedCount)
        job = viewModelScope.launch {
            getAssetListUseCase.execute().collect { result ->
                when (result) {
                    is Resource.Success -> {
                        totalCount = result.data?.total ?: 0
                        if (query.isNullOrEmpty()) trackEvent("GET_AVS_ASSET_SUCCESS")
                        else trackEvent("SEARCH_FOR_ASSET_SUCCESS")
                        // A non-empty page takes the platform lookup, which clears the loading
                        // flag itself. An empty or null page is appended directly, and
                        // appendAssetList ignores null.
                        if (result.data?.content?.isNotEmpty() == true) {
                            assetListModel = result.data!!
                            fetchPlatformAssetList()
                        } else {
                            setLoadingFlag(false)
                            appendAssetList(result.data)
                            updateEmptyState()
                        }
                    }
                    is Resource.Failure -> {
                        setLoadingFlag(false)
                        // The error is tagged with its source before it is published through
                        // setFailure.
                        result.error.source = "assetList"
                        setFailure(result.error)
                        updateEmptyState()
                        if (query.isNullOrEmpty()) trackFailure("GET_AVS_ASSET_FAIL", result.error)
                        else trackFailure("SEARCH_FOR_ASSET_FAIL", result.error)
                    }
                    is Resource.Loading -> {
                        // Only Loading(true) is applied here; the flag is cleared in the Success
                        // and Failure branches.
                        if (result.isLoading) setLoadingFlag(result.isLoading)
                    }
                }
            }
        }
    }

    private fun fetchPlatformAssetList() {
        getPlatformAssetListByIdUseCase.setAssetIds(collectContentIds())
        job = viewModelScope.launch {
            getPlatformAssetListByIdUseCase.execute().collect { result ->
                when (result) {
                    is Resource.Success -> {
                        // Process assets and update state
                        trackEvent("GET_PLATFORM_ASSET_SUCCESS")
                        // Locations are merged before the append, so the appended items already
                        // carry them.
                        mergeLocations(result.data)
                        appendAssetList(assetListModel)
                        updateEmptyState()
                        setLoadingFlag(false)
                    }

                    is Resource.Failure -> {
                        setLoadingFlag(false)
                        // Even if the platform lookup fails, the page is still shown, just without
                        // platform locations.
                        appendAssetList(assetListModel)
                        trackFailure("GET_PLATFORM_ASSET_FAIL", result.error)
                        updateEmptyState()
                    }

                    is Resource.Loading -> {
                        if (result.isLoading) setLoadingFlag(result.isLoading)
                    }
                }
            }
        }
    }

    // endregion

    // region Helpers

    // Copies valid last locations from the platform result onto the matching loaded assets.
    private fun mergeLocations(result: AssetListModel?) {
        // A null or empty platform result leaves the model unchanged.
        if (result != null && result.content?.isNotEmpty() == true) {
            synchronized(assetListModel) {
                // Each platform entry updates the first loaded item with the same id. Entries with
                // no match are ignored.
                result.content.forEach { entry ->
                    assetListModel.content!!.find { v ->
                        v.id == entry.id
                    }?.let { content ->
                        val lastKnownLocation = entry.lastLocation
                        // Only a non-null location that passes isValid overwrites the item's
                        // location and its reported time.
                        if (lastKnownLocation != null && lastKnownLocation.isValid()) {
                            content.locationLastReported = entry.locationLastReported
                            content.lastLocation = entry.lastLocation
                        }
                    }
                }
            }
        }
    }

    private fun setLoadingFlag(flag: Boolean) {
        _loadingFlow.value = flag
    }

    private fun appendAssetList(model: AssetListModel?) {
        // A null model or null content leaves the list as it is.
        if (model == null || model.content == null) return

        val currentContent = assetListFlow.value ?: listOf()
        // Pages are appended, not replaced: 20 shown items plus a 20-item page gives 40. A new
        // list is assigned so that observers are notified.
        val combinedContent = currentContent + model.content
        assetListFlow.value = combinedContent
    }

    // endregion

    // region Actions

    fun getSearchQuery(): String? {
        return searchQuery
    }

    fun setSearchQuery(newSearchQuery: String?) {
        searchQuery = newSearchQuery
    }

    fun isSearchQueryValid(): Boolean {
        // A null query counts as length 0, so at least three characters are needed.
        return (searchQuery?.length ?: 0) >= 3
    }

    fun refreshList() {
        // The next page starts after the items already shown, and the existing list is kept for
        // appending.
        previousCount = _assetListFlow.value?.size ?: 0
        loadedCount = previousCount
        fetchAssetList(searchQuery)
    }

    fun logout() {
        LocationHelper.clearSession(preferences)
        setLogoutLoading(true)
        _logoutInProgress.value = true
        // The logout event is logged before analyticsManager.reset runs.
        logAnalytics(MapDefaults.UiState.Failed, "TAP_BUTTON_LOGOUT_CONFIRM")
        analyticsManager.reset()
    }

    fun resetState() {
        previousCount = 0
        totalCount = 0
        loadedCount = 0
        // An empty list is assigned instead of null, so updateEmptyState can report the list as
        // empty.
        _assetListFlow.value = listOf()
        assetListModel = AssetListModel()
    }

    fun setLogoutLoading(loading: Boolean) {
        _logoutLoadingFlow.value = loading
    }

    fun setSearchText(newValue: String) {
        _searchTextFlow.value = newValue
    }

    fun setDrawerState(newValue: SheetState) {
        _drawerStateFlow.value = newValue
    }

    // endregion

}
