package com.dortedex.acs.remote.details

/** The signed-in cloud account: its email (the user name) and, where known, the person's names. */
data class MyAxisAccountInfo(
    val email: String,
    val firstName: String?,
    val lastName: String?
)
