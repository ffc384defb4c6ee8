/*
 * An IOException that carries a message and a cause.
 */
package com.dortedex.acs.acsapi

import java.io.IOException

internal class InterceptorException(message: String, cause: Throwable): IOException(message, cause)
