/*
 * Shared values that are put into bundles against Param keys.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.ParamValue
import com.dortedex.lib.analytics.events.validParamValueId

/**
 * These are the param values we use throughout different streaming libs and apps.
 * Make sure to note and maybe discuss before changing anything!
 */
enum class CoreParamValue : ParamValue {
    DISABLE, ENABLE, ERROR, PORTRAIT, LANDSCAPE, SUCCESS;

    /**
     * Lowercased name only, so PORTRAIT is sent as portrait.
     */
    override val analyticsId = this.validParamValueId()
}
