package com.dortedex.acs.data

/**
 * QualityLevel represents a level of video quality.
 * @param value the integer representation of the quality level.
 */
enum class QualityLevel(val value: Int) {
    UNKNOWN(-1),
    HIGH(1),
    MEDIUM(2),
    LOW(3);

    /**
     * LOW and UNKNOWN both step down to UNKNOWN, so repeated calls stop at UNKNOWN.
     */
    fun getLowerQualityLevel(): QualityLevel {
        return when (this) {
            HIGH -> MEDIUM
            MEDIUM -> LOW
            else -> UNKNOWN
        }
    }

    companion object {
        private val map = QualityLevel.values().associateBy(QualityLevel::value)
        /**
         * Unmapped ints give null here, while parseQualityLevel maps them to UNKNOWN, for example
         * 0 gives UNKNOWN.
         */
        fun valueOf(value: Int): QualityLevel? = map[value]

        /**
         * Convert the integer representation of a quality level to the enum.
         *
         * @param intRepresentation the integer representation of the quality level
         * @return the quality level
         */
        fun parseQualityLevel(intRepresentation: Int): QualityLevel {
            return when (intRepresentation) {
                LOW.value -> LOW
                MEDIUM.value -> MEDIUM
                HIGH.value -> HIGH
                else -> UNKNOWN
            }
        }
    }
}
