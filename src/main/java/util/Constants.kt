package util

/**
 * Each enum has a single case, so name and ascending are the only choices.
 */
object Constants {

    /** Asset fields the AVS asset list can sort by; label is the query value. */
    enum class AssetField(val label: String) { NAME("name") }

    enum class SortOrder { ASC }
}
