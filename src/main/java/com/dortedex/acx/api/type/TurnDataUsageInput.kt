/*
 * Input holding one date value, left untyped as Any.
 */
package com.dortedex.acx.api.type

data class TurnDataUsageInput(
  val date: Any,
)
