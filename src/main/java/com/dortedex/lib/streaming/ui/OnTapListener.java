/*
 * Callback for a single tap on the video; no tap position is passed.
 */
package com.dortedex.lib.streaming.ui;

public interface OnTapListener {
    void onTap();
}
