package com.dortedex.acs.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dortedex.acs.acsapi.error.AcsErrorDataException;
import com.dortedex.acs.data.ErrorData;
import com.dortedex.acs.data.System;
import com.dortedex.acs.database.SystemDatabaseWriter;
import com.dortedex.acs.interfaces.CertificateListener;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

/**
 * This class is used to verify system non UI-blocking.
 * This is danger zone, if fragment is lost fragment listener
 * event will be lost with that.
 */
public class VerifySystemFragment extends Fragment {

    public static final String FRAGMENT_TAG = "VERIFY_SYSTEM_FRAGMENT";
    private TaskCancellation taskCancellation = new TaskCancellation();
    private VerifySystemListener fragmentListener;

    public interface VerifySystemListener {
        /**
         * Called when verification of system is completed.
         *
         * @param system is the system data was verified.
         */
        void onVerifySuccess(System system);

        /**
         * Called when verification of system fails.
         *
         * @param system    is the system verification was tried.
         * @param errorData contains information of error.
         */
        void onVerifyFailed(System system, ErrorData errorData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so this instance and its running verification survive activity recreation;
        // onAttach rebinds the listener to the new host.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context is the only listener; a host that does not implement it fails at
            // attach time with a clearer message.
            fragmentListener = (VerifySystemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement VerifySystemListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Start verify of system on an other thread.
     * Instance of fragment MUST implement {@link VerifySystemListener} to get any
     * result returned to context in {@link Fragment#onAttach(Context)}
     *
     * @param systemBuilder        to verify.
     * @param certificateListener that is used to fetch server certificate.
     */
    public void startVerifyAsync(System.Builder systemBuilder, CertificateListener certificateListener) {
        startVerifyRequestsAsync(systemBuilder.build(), certificateListener);
    }

    /**
     * Start verify of system on an other thread.
     * Instance of fragment MUST implement {@link VerifySystemListener} to get any
     * result returned to context in {@link Fragment#onAttach(Context)}
     *
     * @param unSignedSystem       to verify.
     * @param certificateListener that is used to fetch server certificate.
     */
    public void startVerifyAsync(System unSignedSystem, CertificateListener certificateListener) {
        startVerifyRequestsAsync(unSignedSystem, certificateListener);
    }

    /**
     * Cancels current system verification. All threads will be canceled that is associated
     * with cancellation token.
     */
    public void cancel() {
        // Only the token of the most recent start is cancelled, since every start replaces it.
        taskCancellation.cancel();
    }

    private void startVerifyRequestsAsync(final System system, final CertificateListener certificateListener) {
        // New token per start, so an earlier cancellation does not immediately cancel this run.
        taskCancellation = new TaskCancellation();
        final TaskCancellation runCancellation = taskCancellation;
        final SystemVerifyModel systemVerifyModel = new SystemVerifyModel(
                new SystemDatabaseWriter(getContext().getContentResolver()), certificateListener);
        // verify blocks on network and database work, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final System verifiedSystem = systemVerifyModel.verify(system, runCancellation);
                    // Results are posted to the main looper, so the listener is always called on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentListener != null) {
                                fragmentListener.onVerifySuccess(verifiedSystem);
                            }
                        }
                    });
                } catch (final AcsErrorDataException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled run ends silently; the listener gets neither success nor
                            // failure.
                            if (e.getErrorData().getType() == ErrorData.ErrorType.CANCELLED) {
                                AxisLog.d("Verification was cancelled, don't report back any error.");
                                return;
                            }
                            // Reports the system as it was passed in, not a verified copy.
                            if (fragmentListener != null) {
                                fragmentListener.onVerifyFailed(system, e.getErrorData());
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
