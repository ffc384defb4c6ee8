package com.dortedex.model.entity

/**
 * How much of the network traffic a client logs.
 */
enum class LoggingLevel {
    None,
    Debug,
}
