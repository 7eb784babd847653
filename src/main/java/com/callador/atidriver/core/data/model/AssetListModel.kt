/*
 * Groups a list of AssetContent with count and total integers, defaulting to empty and zero.
 */
package com.callador.atidriver.core.data.model

data class AssetListModel(
        val content: List<AssetContent> = ArrayList(),
        var count: Int = 0,
        var total: Int = 0)
