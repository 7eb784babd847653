/*
 * Holds process-wide service settings in mutable singleton fields, which SplashHelper overwrites
 * from remote config and also reads as fetch defaults; describe() renders most of them as KEY =>
 * value lines.
 */
package app.config

internal object ServiceConfig {
    @JvmStatic
    var baseUrl: String = "https://api.fleet.example/v0/rest"
    var atiAvsBaseUrl: String = "https://avs-api.fleet.example/api/v1"
    var identityBaseUrl: String = "https://identity.fleet.example"

    /**
     * Only this object can change pageSize and scale, and describe() leaves both out.
     */
    var pageSize: Int = 30
        private set
    var paginationLimit: Int = 50
    var scale: Float = 17.0F
        private set

    var forceUpgrade: Boolean = false
    var forceUpgradeShowContinue: Boolean = false

    var androidVersionCode: String = "1.0.0"

    fun describe(): String {
        var desc = "BASE_URL => $baseUrl\n"
        desc += "ATI_AVS_BASE_URL => $atiAvsBaseUrl\n"
        desc += "IDENTITY_BASE_URL => $identityBaseUrl\n"
        desc += "API_PAGINATION_LIMIT => $paginationLimit\n"
        desc += "ANDROID_FORCE_UPGRADE => $forceUpgrade\n"
        desc += "ANDROID_FORCE_UPGRADE_SHOW_CONTINUE => ${forceUpgradeShowContinue}\n"
        desc += "ANDROID_VERSION_CODE => $androidVersionCode\n"
        return desc
    }
}
