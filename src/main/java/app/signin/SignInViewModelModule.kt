package app.signin

import com.callador.atidriver.signin.viewmodel.SignInViewModel

/** The key under which the graph's view model map holds SignInViewModel. */
object SignInViewModelModule {
    /**
     * Uses the fully qualified class name, so renaming or moving the class changes the key.
     */
    @JvmStatic
    fun provideViewModelKey(): String = SignInViewModel::class.java.name
}
