package com.dortedex.lib.ui.fragments

/**
 * Builds a [DialogData] with the DSL: `dialogData { titleRes = ...; withButtons { ... } }`.
 */
fun dialogData(block: DialogData.() -> Unit): DialogData = DialogData().apply(block)
