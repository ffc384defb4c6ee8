/*
 * One-shot cancellation flag. The first cancel call notifies every registered listener and then
 * drops them, and a listener added after cancellation is called at once instead of stored. All
 * listener callbacks run while this object's lock is held.
 */
package com.dortedex.lib.remoteaccess.async;

import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskCancellation {

    private List<OnCancelListener> mListeners = new CopyOnWriteArrayList<OnCancelListener>();
    private boolean mCancel;

    public synchronized void cancel() {
        // Later calls return here, so listeners are notified only on the first call.
        if (mCancel) {
            return;
        }

        AxisLog.v("cancel()");
        mCancel = true;
        notifyCancel();
    }

    private synchronized void notifyCancel() {
        for (OnCancelListener listener : mListeners) {
            listener.onCancel();
        }
        mListeners.clear();
    }

    public synchronized boolean isCancelled() {
        return mCancel;
    }

    public synchronized void addListener(OnCancelListener listener) {
        if (mCancel) {
            listener.onCancel();
        } else {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(OnCancelListener listener) {
        mListeners.remove(listener);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
