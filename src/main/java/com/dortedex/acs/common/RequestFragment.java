/*
 * Runs one request model at a time on a background thread and reports its integer result, together
 * with the caller's request code, to the hosting context on the main thread. The host must
 * implement RequestFragmentListener: onAttach checks this and onDetach clears the reference.
 * executeRequestAsync starts the work behind the shared in-progress flag, and handleResponse hops
 * back to the main looper, where a null listener means the result is dropped. The fragment retains
 * its instance, so a running request outlives recreation of the host.
 */
package com.dortedex.acs.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class RequestFragment extends Fragment {

    private RequestFragmentListener listener;
    private int requestCode;
    private AtomicBoolean isRequestInProgress = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so a request started before the host
        // is recreated can still report to the new host once it attaches.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails attachment at once, with a clearer message, if the host does not implement the
            // callback interface.
            listener = (RequestFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RequestFragmentListener");
        }
    }

    public void executeRequestAsync(final BaseRequestModel model, final int requestCode) {
        if (isInProgress()) {
            AxisLog.d("Can't start another request with request code: " + requestCode + " while one is ongoing!");
            return;
        }
        this.requestCode = requestCode;
        isRequestInProgress.set(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int httpCode = model.execute();
                // The flag is cleared on the worker before the result is posted, so a new request
                // may start before the host has seen the previous result.
                isRequestInProgress.set(false);
                handleResponse(requestCode, httpCode);
            }
        }).start();
    }

    public boolean isInProgress() {
        return isRequestInProgress.get();
    }

    private void handleResponse(final int requestCode, final int httpCode) {
        // A Handler on the main looper is made for each call, so onRequestDone runs on the main
        // thread whichever thread finished the request.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when this runs on the main thread, not when it was posted.
                if (listener != null) {
                    listener.onRequestDone(requestCode, httpCode);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps results that arrive while no host is attached from reaching
        // a destroyed activity; such results are discarded.
        listener = null;
    }

    public interface RequestFragmentListener {
        void onRequestDone(int requestCode, int httpCode);
    }
}
