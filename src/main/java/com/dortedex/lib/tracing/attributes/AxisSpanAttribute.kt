/*
 * Builds a closed set of typed span attributes whose keys are dotted paths put together by the
 * constructor chain. Each sealed level adds its own segment to the front of the key and passes it
 * up, and the root adds "axis" last before handing the full key to SpanAttribute. Each leaf data
 * class or object pairs that fixed key with a value, wrapped in StringAttribute or
 * BooleanAttribute, through its overridden value property. The root constructor is private, so
 * only the types nested here can extend it, and every key in use is one of those built below.
 */
package com.dortedex.lib.tracing.attributes

/**
 * Collection of open telemetry span attributes for the platform.
 *
 * N.B: The exposed keys are always prepended with `axis.`, see [AXIS_KEY].
 */
@Suppress("PublicApiImplicitType")
abstract class AxisSpanAttribute private constructor(
    key: String
) : SpanAttribute(key = "$AXIS_KEY.$key") {
    /**
     * Values representing the iam namespace used in traces.
     */
    sealed class Iam(
        key: String
    ) : AxisSpanAttribute(key = "$IAM_KEY.$key") {

        /**
         * Values representing the arn namespace used in traces.
         */
        sealed class Arn(
            key: String
        ) : Iam(key = "$ARN_KEY.$key") {

            /**
             * The arn used in traces.
             *
             * @property arn The arn used in traces.
             */
            data class Arn(
                val arn: String
            ) : AxisSpanAttribute.Iam.Arn(key = ARN_KEY) {
                /**
                 * The leaf segment here is ARN_KEY itself, so the chain yields "arn" -> "arn.arn"
                 * -> "iam.arn.arn" -> "axis.iam.arn.arn". The segment repeats because this class
                 * reuses its sealed parent's name, which the supertype clause therefore names by
                 * its full path.
                 */
                override val value: StringAttribute = StringAttribute(value = arn)
            }

            /**
             * The IAM arn namespace version.
             *
             * @property version The IAM arn namespace version.
             */
            data class Version(
                val version: String
            ) : AxisSpanAttribute.Iam.Arn(key = "version") {
                /**
                 * Resolves to "axis.iam.arn.version", a sibling of the arn value above under the
                 * same "axis.iam.arn" prefix.
                 */
                override val value: StringAttribute = StringAttribute(value = version)
            }
        }
    }

    /**
     * Values representing the device namespace used in traces.
     */
    sealed class Device(
        key: String
    ) : AxisSpanAttribute(key = "$DEVICE_KEY.$key") {

        /**
         * The model of the device analytics has been collected from.
         *
         * @property model The model of the device analytics has been collected from.
         */
        data class Model(
            val model: String
        ) : Device(key = "model") {
            /**
             * Key traced: "model" becomes "device.model" in Device and then "axis.device.model" at
             * the root.
             */
            override val value: StringAttribute = StringAttribute(value = model)
        }

        /**
         * The OS version running on the device analytics has been collected from.
         *
         * @property version The OS version on the device analytics has been collected from.
         */
        data class AxisOsVersion(
            val version: String
        ) : Device(key = "axisosversion") {
            /**
             * Key is "axis.device.axisosversion"; the segment is lowercase with no separator, like
             * the other leaf segments.
             */
            override val value: StringAttribute = StringAttribute(value = version)
        }
    }

    /**
     * Values representing the VMS namespace used in traces.
     */
    sealed class Vms(
        key: String
    ) : AxisSpanAttribute(key = "$VMS_KEY.$key") {

        /**
         * Values representing the platform application namespace used in traces.
         */
        sealed class Application(
            key: String
        ) : Vms(key = "$APPLICATION_KEY.$key") {
            /**
             * Identifies the Platform application used.
             *
             * @property id The platform application identifier used.
             */
            data class Id(
                val id: String
            ) : Application(key = "id") {
                /**
                 * Two levels of prefix apply here: "id" -> "application.id" ->
                 * "vms.application.id" -> "axis.vms.application.id".
                 */
                override val value: StringAttribute = StringAttribute(value = id)
            }
            /**
             * The variant identifier of the platform application used.
             *
             * @property variant The variant of the platform application used.
             */
            data class BuildVariant(
                val variant: String
            ) : Application(key = "buildvariant") {
                /**
                 * Key is "axis.vms.application.buildvariant"; the variant text is wrapped as
                 * given.
                 */
                override val value: StringAttribute = StringAttribute(value = variant)
            }
        }

        /**
         * Values representing the session namespace used in traces.
         */
        sealed class Session(
            key: String
        ) : Vms(key = "$SESSION_KEY.$key") {

            /**
             * The VideoStream namespace.
             */
            sealed class VideoStream(
                key: String
            ) : Session(key = "$VIDEO_STREAM_KEY.$key") {

                /**
                 * The Origin of the video stream.
                 */
                data class Origin(
                    val origin: String
                ) : VideoStream(key = "origin") {
                    /**
                     * Deepest key in the hierarchy: "origin" passes through VideoStream, Session
                     * and Vms to become "axis.vms.session.videostream.origin".
                     */
                    override val value: StringAttribute = StringAttribute(value = origin)
                }
            }

            /**
             * The id of the session for analytics data collected.
             *
             * @property id The id of the session for analytics data collected.
             */
            data class Id(
                val id: String
            ) : Session(key = "id") {
                /**
                 * Uses the same "id" segment as Application.Id but has a different prefix, giving
                 * "axis.vms.session.id", so the two keys never coincide.
                 */
                override val value: StringAttribute = StringAttribute(value = id)
            }
        }
    }

    /**
     * Values representing the TestRun namespace.
     */
    sealed class TestRun(
        key: String
    ) : AxisSpanAttribute(key = "$TEST_RUN.$key") {

        /**
         * The attributes of the status of the test run.
         */
        sealed class TestStatus : TestRun(key = "teststatus") {
            /**
             * The test status has passed.
             */
            data object Passed : TestStatus() {
                /**
                 * All three status objects share the single key "axis.testrun.teststatus" set by
                 * TestStatus, so they differ only in the fixed string each one supplies.
                 */
                override val value: StringAttribute = StringAttribute(value = "passed")
            }

            /**
             * The test status has failed.
             */
            data object Failed : TestStatus() {
                /**
                 * Same key as Passed, with the value "failed".
                 */
                override val value: StringAttribute = StringAttribute(value = "failed")
            }

            /**
             * The test status is inconclusive.
             */
            data object Inconclusive : TestStatus() {
                /**
                 * Same key again, with the value "inconclusive".
                 */
                override val value: StringAttribute = StringAttribute(value = "inconclusive")
            }
        }

        /**
         * The heartbeat status of the test run.
         *
         * @property isHeartbeat Status to set test run as heartbeat.
         */
        data class Heartbeat(
            val isHeartbeat: Boolean
        ) : TestRun(key = "heartbeat") {
            /**
             * Unlike the string leaves, this value is a BooleanAttribute, so the key
             * "axis.testrun.heartbeat" carries true or false rather than text.
             */
            override val value: BooleanAttribute = BooleanAttribute(value = isHeartbeat)
        }

        /**
         * Display test span in dashboard.
         *
         * @property display Set status to display test run in dashboard.
         */
        data class CentralDashboardDisplay(
            val display: Boolean
        ) : TestRun(key = "centraldashboarddisplay") {
            /**
             * Also a boolean, under "axis.testrun.centraldashboarddisplay".
             */
            override val value: BooleanAttribute = BooleanAttribute(value = display)
        }

        /**
         * The name of the test run.
         *
         * @property name The name of the test run.
         */
        data class Name(
            val name: String
        ) : TestRun(key = "name") {
            /**
             * Key is "axis.testrun.name"; the name string is passed through unchanged.
             */
            override val value: StringAttribute = StringAttribute(value = name)
        }

        /**
         * A comment for the test run.
         *
         * @property comment A comment for a test run.
         */
        data class Comment(
            val comment: String
        ) : TestRun(key = "comment") {
            /**
             * Key is "axis.testrun.comment"; the comment text is wrapped as given.
             */
            override val value: StringAttribute = StringAttribute(value = comment)
        }

        /**
         * A documentation URL for the test run.
         *
         * @property url A documentation URL for the test run.
         */
        data class TestDoc(
            val url: String
        ) : TestRun(key = "testdoc") {
            /**
             * The URL is kept as a plain string with no format check here, under
             * "axis.testrun.testdoc".
             */
            override val value: StringAttribute = StringAttribute(value = url)
        }

        /**
         * A URL to the test run.
         *
         * @property url A URL to the test run.
         */
        data class RunLink(
            val url: String
        ) : TestRun(key = "runlink") {
            /**
             * Key is "axis.testrun.runlink"; the value is the url string as given.
             */
            override val value: StringAttribute = StringAttribute(value = url)
        }

        /**
         * The parent Test Span Id of a Test Run
         *
         * @property spanId The parent Test Span Id of a Test Run
         */
        data class TestSpanId(
            val spanId: String
        ) : TestRun(key = "testspanid") {
            /**
             * Key is "axis.testrun.testspanid"; the id stays a string and is not parsed.
             */
            override val value: StringAttribute = StringAttribute(value = spanId)
        }
    }

    /**
     * These are the segments the constructor chain uses. They are private, so only this class
     * builds keys from them, and editing one renames every key in that namespace; changing
     * VMS_KEY, for example, alters all four Vms leaf keys.
     */
    companion object {
        /**
         * Applied once, by the root constructor, so it heads every key.
         */
        private const val AXIS_KEY = "axis"
        private const val TEST_RUN = "testrun"
        private const val DEVICE_KEY = "device"
        private const val APPLICATION_KEY = "application"
        private const val SESSION_KEY = "session"
        private const val VMS_KEY = "vms"
        private const val VIDEO_STREAM_KEY = "videostream"
        private const val IAM_KEY = "iam"
        /**
         * Used twice: as the namespace segment in Iam.Arn and as the leaf segment of Iam.Arn.Arn.
         * Changing it therefore changes both parts of "axis.iam.arn.arn".
         */
        private const val ARN_KEY = "arn"
    }
}
