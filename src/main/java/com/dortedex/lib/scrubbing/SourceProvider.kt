package com.dortedex.lib.scrubbing

/**
 *  Interface defining an entity capable of providing [ScrubbingSource]s for a [ScrubFrameData].
 */
interface SourceProvider {
    /**
     *  Invoked when a [ScrubFrameData] needs its corresponding [ScrubbingSource] to be resolved in order to
     *  produce the desired [ScrubFrame].
     */
    fun getSource(scrubFrameData: ScrubFrameData, result: (ScrubbingSource?) -> Unit)

    /**
     *  Invoked whenever a source has been resolved. If during resolution something failed both [source] and [error]
     *  will have values, but in case of successful resolution [error] will be null.
     */
    fun resolved(source: ScrubbingSource, duration: Long, error: Throwable?) = Unit
}
