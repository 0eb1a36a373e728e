/* Stand-in for the LevelPlay ad SDK's impression data (see com.unity3d.mediation.LevelPlay). */
package com.unity3d.mediation.impression

/**
 * Carries only revenue, ad network and precision, unlike LevelPlay's impression data, which has
 * many more fields.
 */
class LevelPlayImpressionData(val revenue: Double?, val adNetwork: String?, val precision: String?)
