package com.callador.atidriver.core.model

import androidx.annotation.StringRes
import com.callador.atidriver.R

/**
 * A page of an asset's events, newest first, as GET assets/{id}/events answers it.
 */
data class EventsCollection(
    val content: List<Event> = ArrayList(),
    val count: Int = 0,
    val total: Int = 0
) {
    /**
     * The cargo state of the newest SENSOR_CARGO event: loaded when its state is HIGH, empty when
     * LOW, and no data when there is no such event.
     */
    @get:StringRes
    val cargoStatus: Int
        get() = when (content.filter { it.type == "SENSOR_CARGO" }.maxByOrNull { it.eventDate ?: "" }?.state) {
            "HIGH" -> R.string.loaded
            "LOW" -> R.string.unloaded
            else -> R.string.no_data
        }
}

/** One reported event; eventDate is ISO-8601 UTC, state is HIGH or LOW for a sensor. */
data class Event(
    val type: String? = null,
    val eventDate: String? = null,
    val state: String? = null
)
