/*
 * Bundles an API name, message and action label, each defaulting to empty, with an outcome
 * defaulting to OK.
 */
package com.callador.atidriver.core.model

import app.location.MapDefaults

data class ErrorMsgNAction(
    val apiName : String = "",
    val message : String = "",
    val actionLabel : String = "",
    val shouldPerformAction: MapDefaults.Outcome = MapDefaults.Outcome.OK
)
