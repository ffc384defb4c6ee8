/*
 * Names the five query parameter keys that proxy requests carry, each as a singleton holding a
 * fixed key string. ALL, fromKey and isProxyParameter each list the same five objects separately,
 * so adding a parameter means updating all three.
 */
package com.dortedex.localacsproproxy

/**
 * Query parameters carried by proxy requests: the target address and port,
 * the certificate fingerprint, an id and the proxy secret.
 *
 * @see LocalHttpsProxyQueryReader for how parameters are extracted
 */
sealed class ProxyQueryParam(val key: String) {

    /**
     * Secret parameter for proxy authentication.
     */
    object Secret : ProxyQueryParam("X_AXIS_PROXY_SECRET")

    /**
     * Target device address.
     */
    object Address : ProxyQueryParam("X_AXIS_ADDRESS")

    /**
     * Target device port number.
     */
    object Port : ProxyQueryParam("X_AXIS_PORT")

    /**
     * Certificate fingerprint of the target device.
     */
    object Fingerprint : ProxyQueryParam("X_AXIS_FINGERPRINT")

    /**
     * Client identifier.
     */
    object Id : ProxyQueryParam("X_AXIS_ID")

    companion object {
        /**
         * All proxy parameters.
         */
        val ALL: Set<ProxyQueryParam> by lazy {
            // The set is built on first access and then reused.
            setOf(Secret, Address, Port, Fingerprint, Id)
        }

        /**
         * Resolve a key string to a parameter.
         * @param key The query parameter key
         * @return The matching ProxyQueryParam, or null if not recognized
         */
        fun fromKey(key: String): ProxyQueryParam? {
            // Matching is exact string equality, so a key that differs in case or is unknown gives
            // null; for example, fromKey(Port.key) returns Port.
            return when (key) {
                Secret.key -> Secret
                Address.key -> Address
                Port.key -> Port
                Fingerprint.key -> Fingerprint
                Id.key -> Id
                else -> null
            }
        }

        /**
         * Check if a key is a proxy parameter.
         */
        fun isProxyParameter(key: String): Boolean {
            // Gives the same answer as fromKey(key) != null.
            return key == Secret.key ||
                   key == Address.key ||
                   key == Port.key ||
                   key == Fingerprint.key ||
                   key == Id.key
        }
    }
}
