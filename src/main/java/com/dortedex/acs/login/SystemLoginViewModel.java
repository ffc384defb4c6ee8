/*
 * Backs the data-bound login form: the layout binds the observable fields, and the click handler
 * runs a sync through the shared SystemServerModel with the typed username and password.
 * Registering as a model listener lets it clear the progress flag when either result arrives,
 * alongside SystemLoginFragment, which listens on the same model.
 */
package com.dortedex.acs.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.ErrorData;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.List;

/**
 * View model for the SystemLoginFragment
 * Communicates with the server through the SystemServerModel.
 */
public class SystemLoginViewModel implements SystemServerModel.SystemLoginModelListener{

    public final ObservableField<String> usernameFieldText = new ObservableField<>("");
    public final ObservableField<String> passwordFieldText = new ObservableField<>("");
    public final ObservableField<String> loginTitleText = new ObservableField<>("");
    /**
     * True from a login button click until the model reports success or failure.
     */
    public final ObservableBoolean isLoginInProgress = new ObservableBoolean(false);

    private final SystemServerModel systemServerModel;
    private final com.dortedex.acs.data.System system;

    public SystemLoginViewModel(SystemServerModel systemServerModel,
                                com.dortedex.acs.data.System system) {
        this.systemServerModel = systemServerModel;
        systemServerModel.addListener(this);
        this.system = system;
        // The title shows the name of the system passed in at construction.
        loginTitleText.set(system.getName());
    }

    public View.OnClickListener onClickLoginButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLoginInProgress.set(true);
                hideKeyboard(view);
                // Each click gets a new token that is not kept anywhere, so
                // SystemLoginFragment.cancelOngoingRequest cannot reach this request.
                systemServerModel.sync(system, usernameFieldText.get(), passwordFieldText.get(), new TaskCancellation());
            }
        };
    }

    @Override
    public void onServerSyncSuccess(com.dortedex.acs.data.System system, List<Camera> cameras) {
        isLoginInProgress.set(false);
    }

    @Override
    public void onServerSyncFailed(com.dortedex.acs.data.System system, ErrorData error) {
        isLoginInProgress.set(false);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
