package com.dortedex.compose.schedule

/**
 * UI strings for the time-period list editor, grouped by the component that shows them. Only the
 * header may be omitted (null by default); every other text must be supplied, so building this
 * class requires every card, empty-list, picker and button string.
 */
data class TimePeriodsListTexts(
    /**
     * Optional header of the [TimePeriodsListEditor].
     */
    val header: String? = null,

    /*
     * TimePeriodCard dependencies
     */

    /**
     * Text label for the card's title.
     */
    val cardTitle: String,

    /**
     * Text label for the start time caption.
     */
    val cardStartLabel: String,

    /**
     * Text label for the end time caption.
     */
    val cardEndLabel: String,

    /**
     * Text label for the end of the day time caption.
     */
    val cardEndOfDayLabel: String,

    /**
     * Text to display when a time period's time is invalid.
     */
    val cardInvalidTime: String,

    /**
     * Text to display when a time period's days are invalid.
     */
    val cardInvalidDays: String,

    /*
     * EmptyListMessage dependencies
     */

    /**
     * Text label for the empty list title.
     */
    val emptyListTitle: String,

    /**
     * Text label for the empty list message.
     */
    val emptyListMessage: String,

    /*
     * DialogTimePicker dependencies
     */

    /**
     * Text label for the start time caption.
     */
    val pickerStartTitle: String,

    /**
     * Text label for the end time caption.
     */
    val pickerEndTitle: String,

    /**
     * Caption for the button that will consume the selected values.
     */
    val okButton: String,

    /**
     * Caption for the button that will cancel the dialog.
     */
    val cancelButton: String,

    /*
     * AddPeriodButton dependencies
     */

    /**
     * Label for the button that adds a new TimePeriod.
     */
    val addPeriodButton: String
)
