/*
 * Counts the loaded campaigns, keeps the last load failure, and turns both into the showcase's
 * report lines. It is created only through getDiagnosticInfo's reflection.
 */
package games.my.mrgs.showcase.internal

import games.my.mrgs.internal.integration.DiagnosticInfo

/** The showcase's part of the integration report. */
class ShowcaseDiagnostic private constructor() : DiagnosticInfo() {
    @Volatile
    internal var campaigns = 0
    @Volatile
    internal var lastFailure: String? = null

    override fun hasSettings() = false

    override fun getIntegrationResult() =
        "MRGSShowcase{\n\tcampaigns: $campaigns\n\tlastFailure: ${lastFailure ?: "none"}\n}"

    /**
     * An empty string when there was no failure, so nothing is added to the recommendations.
     */
    override fun getRecommendations() = lastFailure?.let { "MRGSShowcase: campaigns couldn't load: $it\n" } ?: ""

    override fun getSettingsInfo() = ""
}
