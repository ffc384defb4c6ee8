/*
 * Runs the system login flow, either with a data-bound login form or with no UI purely to run a
 * sync. onCreate builds a SystemServerModel and registers itself on it. In UI mode it also builds
 * a SystemLoginViewModel over the same model, so both hear every sync result. Results are relayed
 * on the UI thread to the hosting activity, which must implement SystemLoginFragmentListener, and
 * onDestroy releases the model.
 */
package com.dortedex.acs.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dortedex.acs.R;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.ErrorData;
import com.dortedex.acs.database.SystemDatabaseReader;
import com.dortedex.acs.database.SystemDatabaseWriter;
import com.dortedex.acs.databinding.FragmentSystemLoginBinding;
import com.dortedex.acs.certificate.CertificateListener;
import com.dortedex.acs.oauth.AuthorizationHeader;
import com.dortedex.acs.remote.RemoteAccessErrorModel;
import com.dortedex.acs.systemlist.SystemsActivity;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.List;

/**
 * This fragment is responsible for the UI and logic regarding the system login page, which lets
 * the user login to systems, and forwards the results to it's parent Activity.
 */

public class SystemLoginFragment extends Fragment implements SystemServerModel.SystemLoginModelListener {

    public static final String SYSTEM_LOGIN_FRAGMENT_TAG = "SystemLoginFragmentTag";
    private static final String ARGUMENT_SHOW_UI = "showUi";
    private static final String ARGUMENT_SYSTEM_ID = "argumentSystemId";

    private SystemLoginViewModel systemLoginViewModel;
    private SystemLoginFragmentListener fragmentListener;
    private SystemServerModel loginModel;
    /**
     * Held as an Activity so that model callbacks can be posted with runOnUiThread.
     */
    private Activity applicationContext;
    /**
     * Token for the latest loginAsync request; each cancelOngoingRequest call replaces it, and it
     * is never reset to null once set.
     */
    private TaskCancellation loginTaskCancellation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // Keep the fragment and its model across configuration changes.

        SystemDatabaseReader dbReader = new SystemDatabaseReader(getActivity().getContentResolver());
        RemoteAccessErrorModel errorModel = new RemoteAccessErrorModel(new AuthorizationHeader());
        // A certificate listener is only obtained when the host is SystemsActivity; any other host
        // passes null to the model.
        CertificateListener certificateListener = getActivity() instanceof SystemsActivity ?
                ((SystemsActivity)getActivity()).getFingerprintListener() : null;
        loginModel = new SystemServerModel(
                new SystemDatabaseWriter(getActivity().getContentResolver()),
                certificateListener,
                errorModel,
                getActivity().getContentResolver());

        // Sync results come back through onServerSyncSuccess and onServerSyncFailed below.
        loginModel.addListener(this);

        Bundle arguments = getArguments();
        boolean isShowingUi = arguments.getBoolean(ARGUMENT_SHOW_UI, false);
        if (isShowingUi) {
            // -1 is the sentinel for a missing id; createFragmentArguments always stores an id
            // together with the UI flag.
            Long systemLoginId = arguments.getLong(ARGUMENT_SYSTEM_ID, -1);
            if (systemLoginId == -1) {
                //No system in arguments, that's not allowed if showingUi
                throw new IllegalArgumentException("System id argument is needed when showing the UI!");
            }

            com.dortedex.acs.data.System system = dbReader.get(systemLoginId);
            systemLoginViewModel = new SystemLoginViewModel(loginModel, system);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        boolean isShowingUi = getArguments().getBoolean(ARGUMENT_SHOW_UI, false);
        if (isShowingUi) {
            FragmentSystemLoginBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_system_login, container, false);
            binding.setLoginViewModel(systemLoginViewModel);
            return binding.getRoot();
        }
        else {
            // Returning null gives a fragment with no view, the mode produced by
            // createNoUiFragmentArguments.
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        applicationContext = (Activity) context;

        try {
            fragmentListener = (SystemLoginFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SystemLoginFragmentListener");
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        if (loginModel != null) {
            // Because the instance is retained, onDestroy runs only on real removal, not on
            // configuration changes, so the model survives rotation.
            loginModel.cleanup();
        }
        super.onDestroy();
    }

    public void loginAsync(com.dortedex.acs.data.System system) {
        // Cancelling first also creates the token passed below, so loginTaskCancellation is
        // non-null when sync runs, even on the first call.
        cancelOngoingRequest();

        // Uses the credentials stored on the system, not anything typed into the form.
        loginModel.sync(system, system.getUsername(), system.getPassword(), loginTaskCancellation);
    }

    public void cancelOngoingRequest() {
        if (loginTaskCancellation != null) {
            loginTaskCancellation.cancel();
        }
        // A fresh token is created for the next request, so a cancelled token is never reused.
        loginTaskCancellation = new TaskCancellation();
    }

    public static Bundle createFragmentArguments(long systemIdToLogin) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_SYSTEM_ID, systemIdToLogin);
        args.putBoolean(ARGUMENT_SHOW_UI, true);
        return args;
    }

    /**
     * Used when the SystemLoginFragment doesn't show any UI and is just used to perform a sync of
     * a system.
     */
    public static Bundle createNoUiFragmentArguments() {
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_SHOW_UI, false);
        return args;
    }

    //region SystemLoginModelListener

    @Override
    public void onServerSyncSuccess(final com.dortedex.acs.data.System system, final List<Camera> cameras) {
        // Posted to the UI thread so the activity is always called there, whatever thread the
        // model reports from.
        applicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentListener.onLoginSuccess(system, cameras);
            }
        });
    }

    @Override
    public void onServerSyncFailed(final com.dortedex.acs.data.System system, final ErrorData error) {
        applicationContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragmentListener.onLoginFailed(system, error);
            }
        });
    }

    //endregion

    /**
     * Listener interface allowing activities implementing it to respond to login results.
     */
    public interface SystemLoginFragmentListener {

        void onLoginSuccess(com.dortedex.acs.data.System system, List<Camera> cameras);

        void onLoginFailed(com.dortedex.acs.data.System system, ErrorData error);
    }
}
