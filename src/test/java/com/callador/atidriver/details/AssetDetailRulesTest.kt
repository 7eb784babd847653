/*
 * Checks two rules of the detail screen without running the app. The first is the cargo status,
 * taken from events parsed with Gson into an EventsCollection. The second is the text TopBar and
 * LocationDetails show, with "No data" for each missing part. The event helper builds JSON
 * strings, so events can be listed in any order and the status must come from the newest
 * SENSOR_CARGO event by date. The text test pins the default time zone so the last reported time
 * renders in a known zone, and restores it afterwards.
 */
package com.callador.atidriver.details

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.callador.atidriver.R
import com.callador.atidriver.core.data.model.Address
import com.callador.atidriver.core.data.model.AssetContent
import com.callador.atidriver.core.data.model.AssetGroup
import com.callador.atidriver.core.data.model.Device
import com.callador.atidriver.core.data.model.LastLocation
import com.callador.atidriver.core.model.EventsCollection
import com.google.gson.Gson
import details.compose.LocationDetails
import details.compose.TopBar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the detail screen rests on: cargo status from events, and the details text. */
@RunWith(AndroidJUnit4::class)
class AssetDetailRulesTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * count and total equal the number of events given, so calling it with none gives an empty
     * collection.
     */
    private fun cargo(vararg events: String) = Gson().fromJson(
        """{"content": [${events.joinToString()}], "count": ${events.size}, "total": ${events.size}}""",
        EventsCollection::class.java
    ).cargoStatus

    private fun event(type: String, date: String, state: String) =
        """{"id": "e", "assetId": "a", "type": "$type", "eventDate": "$date", "state": "$state"}"""

    @Test
    fun cargoStatusIsTheStateOfTheNewestCargoEvent() {
        // A HIGH state on a cargo event reads as loaded, LOW as unloaded.
        assertEquals(R.string.loaded, cargo(event("SENSOR_CARGO", "2026-12-01T06:45:00Z", "HIGH")))
        // The LOW event is the newest cargo event, so it wins over the older HIGH one, and the
        // door event is ignored.
        assertEquals(R.string.unloaded, cargo(
            event("SENSOR_DOOR", "2026-12-01T09:30:00Z", "HIGH"),
            event("SENSOR_CARGO", "2026-12-01T13:20:00Z", "LOW"),
            event("SENSOR_CARGO", "2026-12-01T07:00:00Z", "HIGH")
        ))
        // Non-cargo events alone, or no events at all, give no data.
        assertEquals(R.string.no_data, cargo(event("SENSOR_DOOR", "2026-12-01T05:40:00Z", "HIGH")))
        assertEquals(R.string.no_data, cargo())
    }

    @Test
    fun detailsTextFallsBackToNoDataPartByPart() {
        val zone = TimeZone.getDefault()
        // In this zone the 14:05 UTC report shows as 8:05 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        try {
            val located = AssetContent(name = "Located",
                device = Device(serialNumber = "ATI1"), vin = "VIN1", year = 2019, make = "Northway",
                lastLocation = LastLocation(Address(city = "Austin", stateOrProvince = "TX", postalCode = "78704"), 30.2, -97.7),
                assetGroupName = "", assetGroup = AssetGroup("Yard"), locationLastReported = "2026-12-01T14:05:00Z"
            )
            compose.setContent {
                Column {
                    TopBar(located, true, {}, {})
                    LocationDetails(located, R.string.loaded)
                    TopBar(AssetContent(name = "Bare"), true, {}, {})
                    LocationDetails(AssetContent(), R.string.no_data)
                }
            }
            listOf(
                "ATI1 / VIN1", "Austin, TX, 78704", "Last reported: Dec 1, 2026 8:05 AM",
                "Details: 2019 Northway", "Groups: Yard", "Cargo: Loaded",
                "No data / No data", "Details: No data", "Groups: No data", "Cargo: No data"
            ).forEach { compose.onNodeWithText(it, substring = true).assertExists() }
            // the bare asset's address and last reported time
            compose.onAllNodesWithText("No data").assertCountEquals(2)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
