/*
 * Application subclass that starts the injected analytics manager once the base application's own
 * startup has run.
 */
package com.callador.atidriver.application

import analytics.AnalyticsManager
import app.di.BaseApplication
import javax.inject.Inject

/**
 * Custom Application class.
 */
class FleetLocateTrailerApplication : BaseApplication() {


    companion object {
        private var initialized: Boolean = false

        fun isInitialized(): Boolean {
            return initialized
        }
    }
    @Inject
    lateinit var analyticsManager: AnalyticsManager

    override fun onCreate() {
        super.onCreate()
        // analyticsManager is lateinit, so it must be injected before this line runs or Kotlin
        // throws UninitializedPropertyAccessException.
        analyticsManager.init()
    }
}
