/*
 * Holds an internal palette of opaque ARGB colors, grouped as gray, blue and yellow scales plus
 * one red, which other theme objects such as AppColor read.
 */
package com.dortedex.acs.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * AXIS Design System — Color palette
 */
internal object AxisColor {
    /**
     * Grays darken as the number rises, from near-white Gray1 to near-black Gray12.
     */
    val Gray1 = Color(0xfffafafa)
    val Gray2 = Color(0xfff4f4f4)
    val Gray3 = Color(0xffe6e6e6)
    val Gray4 = Color(0xffcdcdcd)
    val Gray5 = Color(0xffb2b2b2)
    val Gray6 = Color(0xff8c8c8c)
    val Gray7 = Color(0xff666666)
    val Gray8 = Color(0xff4d4d4d)
    val Gray9 = Color(0xff373737)
    val Gray10 = Color(0xff2b2b2b)
    val Gray11 = Color(0xff1f1f1f)
    val Gray12 = Color(0xff121212)

    /**
     * Blue and yellow steps also darken upward, but the numbering has gaps: there is no Blue2,
     * Yellow1 or Yellow3.
     */
    val Blue1 = Color(0xffb0e9ff)
    val Blue3 = Color(0xff3dc8ff)
    val Blue4 = Color(0xff009ddc)
    val Blue5 = Color(0xff0082b5)
    val Blue6 = Color(0xff00668f)
    val Blue7 = Color(0xff004966)

    val Yellow2 = Color(0xffffe9a9)
    val Yellow4 = Color(0xffffcc33)
    val Yellow5 = Color(0xfff0b400)
    val Yellow6 = Color(0xffd6a100)
    val Yellow7 = Color(0xffbc8d00)

    val Red = Color(0xffed1a3b)

}
