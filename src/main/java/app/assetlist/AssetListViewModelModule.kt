package app.assetlist

import com.callador.atidriver.assetlist.viewmodel.AssetListViewModel

/** The key under which the graph's view model map holds AssetListViewModel. */
object AssetListViewModelModule {
    /**
     * The fully qualified class name keeps the key unique across packages.
     */
    @JvmStatic
    fun provideViewModelKey(): String = AssetListViewModel::class.java.name
}
