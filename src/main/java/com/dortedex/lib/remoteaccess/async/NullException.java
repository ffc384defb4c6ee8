/*
 * Checked exception ActivityAttacher throws when no activity is attached.
 */
package com.dortedex.lib.remoteaccess.async;

public class NullException extends Exception {

	private static final long serialVersionUID = 1570792469327261373L;

	public NullException(String message) {
		super(message);
	}

}
