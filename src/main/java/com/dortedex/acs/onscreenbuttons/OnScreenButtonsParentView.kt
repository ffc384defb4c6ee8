package com.dortedex.acs.onscreenbuttons

/**
 * The screen that shows the on-screen buttons: the live view or the door-station call.
 */
enum class OnScreenButtonsParentView {
    LIVE_VIEW, DOOR_STATION
}
