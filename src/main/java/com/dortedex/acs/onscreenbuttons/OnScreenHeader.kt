package com.dortedex.acs.onscreenbuttons

/**
 * One level of the on-screen button list: its title, its buttons and the level it was opened
 * from (null at the root).
 */
class OnScreenHeader(
    val title: String,
    list: List<OnScreenButton>?,
    val parent: OnScreenHeader?
) {
    val list: List<OnScreenButton> = list ?: ArrayList()
}
