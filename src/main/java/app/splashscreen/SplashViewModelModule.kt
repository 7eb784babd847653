package app.splashscreen

import com.callador.atidriver.splash.viewmodel.SplashScreenViewModel

/** The key under which the graph's view model map holds SplashScreenViewModel. */
object SplashViewModelModule {
    /**
     * Uses the fully qualified class name, so renaming or moving the class changes the key.
     */
    @JvmStatic
    fun provideViewModelKey(): String = SplashScreenViewModel::class.java.name
}
