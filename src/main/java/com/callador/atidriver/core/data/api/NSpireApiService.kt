/*
 * Retrofit endpoints for the caller's identity, a single asset, that asset's events and assets
 * picked by id. A password reset request is posted to the invitations path.
 */
package com.callador.atidriver.core.data.api

import com.callador.atidriver.core.data.model.AssetListModel
import com.callador.atidriver.core.model.AssetModel
import com.callador.atidriver.core.model.EventsCollection
import com.callador.atidriver.core.model.ForgotPasswordRequestModel
import com.callador.atidriver.core.model.ForgotPasswordResponseModel
import com.callador.atidriver.core.model.Identity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NSpireApiService {

    @GET("identity")
    suspend fun getUserIdentity(): Response<Identity>

    /**
     * Each list entry becomes its own type query parameter, and a null list sends none. The
     * defaults of limit 1 and offset 0 fetch only the first event.
     */
    @GET("assets/{assetid}/events")
    suspend fun getEventsCollection(
        @Path("assetid") assetID: String?,
        @Query("type") eventList: List<String>? = null,
        @Query("limit") limit: Int = 1,
        @Query("offset") offset: Int = 0
    ): Response<EventsCollection>

    @GET("assets/{assetid}")
    suspend fun getAssetById(@Path("assetid") assetID: String?): Response<AssetModel>

    /**
     * Every id in the list is sent as a repeated id parameter, paged by offset and limit.
     */
    @GET("assets")
    suspend fun getAssetsById(
        @Query("id") selectedOrganizations: ArrayList<String>,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
    ): Response<AssetListModel>

    @POST("invitations")
    suspend fun forgotPassword(@Body forgotPasswordRequestModel: ForgotPasswordRequestModel): Response<ForgotPasswordResponseModel>

}
