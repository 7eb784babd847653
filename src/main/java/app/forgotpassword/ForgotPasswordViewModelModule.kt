package app.forgotpassword

import com.callador.atidriver.forgotpassword.viewmodel.ForgotPasswordViewModel

/** The key under which the graph's view model map holds ForgotPasswordViewModel. */
object ForgotPasswordViewModelModule {
    /**
     * The fully qualified class name keeps the key unique across packages.
     */
    @JvmStatic
    fun provideViewModelKey(): String = ForgotPasswordViewModel::class.java.name
}
