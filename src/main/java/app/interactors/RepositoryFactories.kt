package app.interactors

import com.callador.atidriver.core.data.api.AtsAvsServiceAPI
import com.callador.atidriver.core.data.api.IdentityServiceApi
import com.callador.atidriver.core.data.api.NSpireApiService
import com.callador.atidriver.core.network.utils.NetworkUtils

/**
 * Field injection for every use case: the graph sets the five shared dependencies after it
 * creates one.
 */
object RepositoryFieldInjector {
    /**
     * The fields are lateinit, so a use case run before these calls throws
     * UninitializedPropertyAccessException.
     */
    @JvmStatic
    fun injectNetworkUtils(instance: UseCase<*>, networkUtils: NetworkUtils) {
        instance.networkHandler = networkUtils
    }

    @JvmStatic
    fun injectTokenRefresher(instance: UseCase<*>, tokenRefresher: TokenRefresher) {
        instance.tokenRefresher = tokenRefresher
    }

    @JvmStatic
    fun injectNSpireApi(instance: UseCase<*>, nSpireApi: NSpireApiService) {
        instance.nSpireApi = nSpireApi
    }

    @JvmStatic
    fun injectIdentityService(instance: UseCase<*>, identityServiceApi: IdentityServiceApi) {
        instance.identityServiceApi = identityServiceApi
    }

    @JvmStatic
    fun injectAtsAvsService(instance: UseCase<*>, atiAvsServiceAPI: AtsAvsServiceAPI) {
        instance.atiAvsServiceAPI = atiAvsServiceAPI
    }
}

/** Creates the asset detail screen's asset use case. */
object AssetDetailRepositoryFactory {
    @JvmStatic
    fun create() = GetAssetByIdUseCase()
}

/** Creates the asset detail screen's cargo event use case. */
object AssetDetailSecondaryRepositoryFactory {
    @JvmStatic
    fun create() = GetEventUseCase()
}

/** Creates the asset list screen's AVS list use case. */
object AssetListRepositoryFactory {
    @JvmStatic
    fun create() = GetAssetListUseCase()
}

/** Creates the asset list screen's platform locations use case. */
object AssetListSecondaryRepositoryFactory {
    /**
     * A new instance per call, so asset ids set on one don't reach another.
     */
    @JvmStatic
    fun create() = AssetListByIdUseCase()
}

/** Creates the sign-in screen's token use case. */
object SignInPrimaryRepositoryFactory {
    @JvmStatic
    fun create() = GetUserTokenUseCase()
}

/** Creates the sign-in screen's identity use case. */
object SignInSecondaryRepositoryFactory {
    @JvmStatic
    fun create() = UserIdentityUseCase()
}

/** Creates the forgot-password use case, a singleton of the graph. */
object RepositoryProvider {
    /**
     * Each call creates a new instance. Keeping only one is up to the graph's scope.
     */
    @JvmStatic
    fun provide() = ForgotPasswordUseCase()
}
