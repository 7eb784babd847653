package app.details

import com.callador.atidriver.details.viewmodel.AssetDetailViewModel

/** The key under which the graph's view model map holds AssetDetailViewModel. */
object AssetDetailViewModelModule {
    /**
     * The fully qualified class name keeps the key unique across packages.
     */
    @JvmStatic
    fun provideViewModelKey(): String = AssetDetailViewModel::class.java.name
}
