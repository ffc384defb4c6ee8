package com.dortedex.acs.acsapi.error;

import com.dortedex.acs.data.ErrorData;

/**
 * Exception that contains an {@link ErrorData} object.
 *
 */
public class AcsErrorDataException extends Exception {

    /**
     * Stored as passed. The constructor does not reject null.
     */
    private final ErrorData errorData;

    /**
     * This extends Exception directly, so it is not an AcsException subtype.
     */
    public AcsErrorDataException(ErrorData errorData, String message) {
        super(message);
        this.errorData = errorData;
    }

    /**
     * Retrieve the current ErrorData object.
     * @return the ErrorData of this exception.
     */
    public ErrorData getErrorData() {
        return errorData;
    }
}
