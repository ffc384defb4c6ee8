/*
 * Single-method callback reporting that a UI-triggered operation succeeded.
 */
package com.dortedex.acs.interfaces;

public interface UiResponseListener {

    void onSuccess();
}
