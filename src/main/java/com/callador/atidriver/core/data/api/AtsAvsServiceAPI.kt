/*
 * Retrofit definition of a paged asset listing request.
 */
package com.callador.atidriver.core.data.api

import com.callador.atidriver.core.data.model.AssetListModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import util.Constants.AssetField
import util.Constants.SortOrder

interface AtsAvsServiceAPI {

    /**
     * Paging uses limit and offset. Retrofit leaves a null search out of the URL, and results
     * default to ascending order by the asset name field.
     */
    @GET("assets")
    suspend fun getAssets(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("search") search: String?,
        @Query("sortBy") sortBy: String = AssetField.NAME.label,
        @Query("sortOrder") sortOrder: String = SortOrder.ASC.name
    ): Response<AssetListModel>

}
