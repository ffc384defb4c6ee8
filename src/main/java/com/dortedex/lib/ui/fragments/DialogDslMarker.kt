package com.dortedex.lib.ui.fragments

/** Keeps the DialogData builder blocks from reaching the receivers of enclosing blocks. */
@DslMarker
annotation class DialogDslMarker
