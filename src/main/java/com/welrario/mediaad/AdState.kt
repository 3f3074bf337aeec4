package com.welrario.mediaad

/**
 * Why an ad slot closed; its name is reported with the close.
 */
enum class AdState {
    /**
     * A constant's name is what gets reported, so renaming one changes the reported value.
     */
    AdAbordByPolicy,
    AdPlayFinish,
    AdPlaySkip,
    AdServerOverTime,
    AdResourceOverTime,
    AdServerNotFill,
    AdPlayClick,
    AdPlayOverTime,
    AdPlayerError,
    AdResourceError,
    AdPolicyOverTime,
    AdPolicyRequestFailure,
    AdPolicyFinish
}
