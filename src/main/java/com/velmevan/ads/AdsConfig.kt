/*
 * Holds fixed configuration for ads and app stores: the AppLovin SDK key, one public key per
 * store, the accepted signing-certificate fingerprints, and ad unit IDs looked up first by network
 * and then by ad format name.
 */
package com.velmevan.ads

object AdsConfig {
    // --- APPLOVIN KEYS ---
    const val APPLOVIN_SDK_KEY = "YOUR_APPLOVIN_SDK_KEY"

    /**
     * Being const val, each store key is inlined into the code that reads it at compile time, so
     * changing one needs a rebuild of those callers.
     */
    const val GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PUBLIC_KEY"
    const val HUAWEI_PUBLIC_KEY = "YOUR_HUAWEI_PUBLIC_KEY"
    const val ONESTORE_PUBLIC_KEY = "YOUR_ONESTORE_PUBLIC_KEY"
    const val RUSTORE_PUBLIC_KEY = "YOUR_RUSTORE_KEY"

    // SHA-256 fingerprints of the accepted signing certificates
    val VALID_SIGNATURES = setOf<String>(
        "7C0CF291788A0438003B13BF82D6D60D66255FBEAA62499B0B504EA1785F6F11",
        "1DE6ACFC71DE0AC0A82A7D0B73B912556AE0565ACAE4E99ED91788F2666E83CC",
        "6750FE9246BCD9B843910D33B2599A6A74843DBBAF6182448DA5F102E0F7B0C8",
        "6EB73C8E64EC36E9AB654C0226BEFC63778900BA5F069E68545BD1B0118A3229",
        "B0B7123F4D93E691F4533EBD52011533D68310B8063092062DA314FFBCA61056",
        "6B42D65823EEF71040F99F27A1592984E1DA2FBC01EF244149D898B4CBCDD61B",
        "6db7a6d8baec41ceab209932741abe12f22903fd93139e0c957716c871c0e1a9"
    )

    // --- AD UNIT IDS ---
    // Mapping: Jenis Iklan -> AD UNIT ID APPLOVIN
    val adNetworkConfigs = mapOf(
        AdNetwork.APPLOVIN to mapOf(
            "app_open" to "YOUR_APP_OPEN_AD_UNIT_ID",
            "banner" to "YOUR_BANNER_AD_UNIT_ID",
            "interstitial" to "YOUR_INTERSTITIAL_AD_UNIT_ID",
            "rewarded" to "YOUR_REWARDED_AD_UNIT_ID",
            "native" to "YOUR_NATIVE_AD_UNIT_ID"
        )
    )

    /**
     * Keys for adNetworkConfigs; a new network added here has no ad unit map until it gets an
     * entry there, so a lookup for it returns null.
     */
    enum class AdNetwork {
        APPLOVIN
    }
}
