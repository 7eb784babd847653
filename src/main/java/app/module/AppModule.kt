/*
 * Builds the identity, platform and AVS Retrofit clients, each on its own OkHttpClient with one
 * interceptor: RefreshInterceptor for identity, AuthInterceptor for the other two. Each client's
 * dispatcher runs calls on the ExecutorProvider it is handed, so clients built from one provider
 * share its thread pool. The objects below are static entry points that forward to the module's
 * methods.
 */
package app.module

import app.config.ServiceConfig
import app.executor.ExecutorProvider
import app.interceptors.AuthInterceptor
import app.interceptors.RefreshInterceptor
import com.callador.atidriver.core.data.api.AtsAvsServiceAPI
import com.callador.atidriver.core.data.api.IdentityServiceApi
import com.callador.atidriver.core.data.api.NSpireApiService
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the HTTP clients. Each reads its base URL from ServiceConfig when it is first created,
 * which is after the splash has applied the remote configuration.
 */
class AppModule {

    /**
     * Each call makes a new provider and so a new cached pool; clients share threads only when
     * they are given the same provider.
     */
    fun provideExecutor(): ExecutorProvider = ExecutorProvider()

    fun provideIdentityService(interceptor: RefreshInterceptor, executor: ExecutorProvider): IdentityServiceApi =
        retrofit(ServiceConfig.identityBaseUrl, interceptor, executor).create(IdentityServiceApi::class.java)

    fun provideNSpireApi(interceptor: AuthInterceptor, executor: ExecutorProvider): NSpireApiService =
        retrofit(ServiceConfig.baseUrl, interceptor, executor).create(NSpireApiService::class.java)

    fun provideAtsAvsService(interceptor: AuthInterceptor, executor: ExecutorProvider): AtsAvsServiceAPI =
        retrofit(ServiceConfig.atiAvsBaseUrl, interceptor, executor).create(AtsAvsServiceAPI::class.java)

    /**
     * A base such as "…/api" becomes "…/api/", while one that already ends in "/" is used
     * unchanged.
     */
    private fun retrofit(baseUrl: String, interceptor: Interceptor, executor: ExecutorProvider): Retrofit {
        // The Dispatcher takes the shared executor's service rather than making its own. The one
        // interceptor sees every request, and Gson converts the bodies.
        val client = OkHttpClient.Builder()
            .dispatcher(Dispatcher(executor.executorService))
            .addInterceptor(interceptor)
            .build()
        // Retrofit resolves relative paths against the base only when it ends with "/".
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

/** Supplies the executor. */
object ExecutorFactory {
    @JvmStatic
    fun provide(module: AppModule): ExecutorProvider = module.provideExecutor()
}

/**
 * Supplies the identity API client, whose RefreshInterceptor adds no token header and only reports
 * each call.
 */
object IdentityClientProvider {
    @JvmStatic
    fun provide(module: AppModule, interceptor: RefreshInterceptor, executor: ExecutorProvider): IdentityServiceApi =
        module.provideIdentityService(interceptor, executor)
}

/** Supplies the platform API client. */
object NSpireClientProvider {
    @JvmStatic
    fun provide(module: AppModule, interceptor: AuthInterceptor, executor: ExecutorProvider): NSpireApiService =
        module.provideNSpireApi(interceptor, executor)
}

/** Supplies the AVS API client. */
object AtsAvsClientProvider {
    @JvmStatic
    fun provide(module: AppModule, interceptor: AuthInterceptor, executor: ExecutorProvider): AtsAvsServiceAPI =
        module.provideAtsAvsService(interceptor, executor)
}
