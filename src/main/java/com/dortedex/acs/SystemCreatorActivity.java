/*
 * Runs the screen where a user adds a system by hand, adds one found by discovery, or edits a
 * stored one, by collecting its address, port, username and password. A text watcher copies every
 * field into activity state and enables the save button once the required fields are filled.
 * Saving fills the shared system builder and passes it to a VerifySystemFragment, which reports
 * back through onVerifySuccess or onVerifyFailed. A static certificate listener, tied to the live
 * instance between onCreate and onDestroy, receives fingerprint changes. A certificate mismatch
 * opens a dialog whose answer either drops the certificate or accepts it and restarts
 * verification.
 */
package com.dortedex.acs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.dortedex.acs.analytics.events.AnalyticsSystemCreator;
import com.dortedex.acs.application.AccountPrefsHelper;
import com.dortedex.acs.certificate.SystemCertificate;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.ErrorData;
import com.dortedex.acs.database.SystemDatabaseReader;
import com.dortedex.acs.database.SystemDatabaseWriter;
import com.dortedex.acs.database.SystemSsidDatabaseHelper;
import com.dortedex.acs.helpers.IntentHelper;
import com.dortedex.acs.interfaces.CertificateListener;
import com.dortedex.acs.login.VerifySystemFragment;
import com.dortedex.acs.notifications.local.LocalNotificationBroadcastReceiver;
import com.dortedex.acs.settings.SettingsPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.NullException;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements the verify listener so the fragment started in createVerifySystemFragment can report
 * each verification result back to this screen.
 */
public class SystemCreatorActivity extends BaseActivity implements VerifySystemFragment.VerifySystemListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final java.lang.String CURRENT_FINGERPRINT = "fingerprint";
    private static final java.lang.String CURRENT_PEM_DATA = "pemData";
    /**
     * Intent extras read only in DISCOVERY mode to prefill address, port and name.
     */
    public static final java.lang.String EXTRA_ADDRESS= "address";
    public static final java.lang.String EXTRA_PORT ="port";
    public static final java.lang.String EXTRA_SERVER_NAME ="servername";
    private static final java.lang.String ERROR_MESSAGE = "error_message";
    private static final java.lang.String IS_REMOVE_DIALOG_SHOWING = "remove_dialog_is_showing";
    private static final java.lang.String IS_LOADING_SHOWING = "loading_is_showing";

    /**
     * Sentinel for a port field that is empty or cannot be parsed; isRequiredFieldsSet treats it
     * as missing.
     */
    private static final int UNDEFINED_PORT = -1;

    private EditText addressEditText;
    private EditText portEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;

    private TextInputLayout addressEditLayout;
    private TextInputLayout portEditLayout;

    private Button saveButton;
    private TextView errorView;

    private TextView infoText;
    private ProgressBar progressWheel;
    private AlertDialog removeSystemDialog;
    private MenuItem logOutAction;

    /**
     * Read from the intent in onCreate; it chooses the title, how the builder is seeded, which
     * menu actions show and whether fingerprint changes go into the builder.
     */
    private IntentHelper.SystemMode systemMode;

    private SystemDatabaseReader systemDatabaseReader;
    private SystemDatabaseWriter systemDatabaseWriter;

    /**
     * Accumulates the system being created or edited: seeded from the database in EDIT, from
     * extras in DISCOVERY and from the fields on save, then handed to the verify fragment.
     */
    private com.dortedex.acs.data.System.Builder systemBuilder;

    private VerifySystemFragment verifySystemFragment;

   /**
    * Saved and restored so that onResume can show progress again and onCreateOptionsMenu can
    * disable actions after recreation.
    */
   private boolean isLoadingShowing;
    private boolean isShowingRemoveDialog;

    private String username;
    private String password;
    /**
     * -1 means no stored system; the remove dialog and its listener look the system up by this id.
     */
    private long systemId = -1;
    private String address;
    private long port = UNDEFINED_PORT;
    private String errorText;
    /**
     * Set only in EDIT mode from the stored system; it hides remove, allows log out and picks the
     * scheme used to test the host in getHostIfValid.
     */
    private boolean systemHasRemoteAccess;

    /**
     * Static so it outlives a single activity instance; it acts on whichever activity was last
     * attached through setCallbackActivity.
     */
    private static CertificateListener<SystemCreatorActivity> certificateListener = new CertificateListener<SystemCreatorActivity>() {
        @Override
        public synchronized void onFingerprintChanged(SystemCertificate systemCertificate) {
            try {
                setSystemCertificate(systemCertificate);
                // Only ADD mode copies the new fingerprint straight into the builder; in other
                // modes it reaches the builder only when the user accepts the mismatch dialog.
                if(getAttachedActivity().systemMode == IntentHelper.SystemMode.ADD) {
                    getAttachedActivity().systemBuilder.fingerprint(systemCertificate.getFingerprint());
                }
            } catch (NullException e) {
                // A NullException thrown here is logged and not passed on, so the fingerprint
                // change is dropped for the builder.
                AxisLog.exceptionWithStackTrace(e);
            }
        }

        @Override
        public void onCertificateReceived(SystemCertificate systemCertificate) {
            //ignored
        }
    };

    private AccountPrefsHelper accountPrefsHelper;
    private MenuItem removeAction;
    /**
     * Counts WRONG_PORT_COMMUNICATION failures; the total is logged on exit and on successful
     * verification.
     */
    private int wrongPortCounter;

    public SystemCreatorActivity() {
        super();
        // Created here so the builder exists before onCreate runs and before the static listener
        // can write to it.
        systemBuilder = new com.dortedex.acs.data.System.Builder();
    }

    /**
     * Answers the certificate mismatch dialog: negative drops the held certificate, any other
     * button accepts its fingerprint and verifies again.
     */
    DialogInterface.OnClickListener certificateChangeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_NEGATIVE){
                // Progress was already stopped in onVerifyFailed, so after rejecting, the form
                // stays editable.
                setSystemCertificate(null);
                isShowingCertificateDialog = false;
                return;
            }

            // The accepted fingerprint must be in the builder before verification restarts,
            // because the fragment reads the builder.
            systemBuilder.fingerprint(getCertificate().getFingerprint());
            startSystemVerification();

            SystemCreatorActivity.this.startShowingProgress();
            // Clearing the flag lets a later mismatch open the dialog again.
            isShowingCertificateDialog = false;
        }
    };

    /**
     * Hides virtual keyboard when a View without text fields is clicked
     */
    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard(view);
        }
    };

    /**
     * Attached to all four fields; every edit re-reads all of them, so the state never depends on
     * which field changed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            address = addressEditText.getText().toString();
            String tempPort = portEditText.getText().toString();
            // For example "8080" gives 8080, while "" or a value too large for a long gives
            // UNDEFINED_PORT, which keeps save disabled.
            if (!tempPort.isEmpty()) {
                try {
                    port = Long.valueOf(tempPort);
                } catch (NumberFormatException ignored) {
                    port = UNDEFINED_PORT;
                }
            } else {
                port = UNDEFINED_PORT;
            }
            username = usernameEditText.getText().toString();
            password = passwordEditText.getText().toString();
            // Any edit clears the last error shown.
            errorText = "";
            errorView.setText(errorText);

            setSaveButtonState();
        }
    };

    @Override
    public void onVerifySuccess(com.dortedex.acs.data.System verifiedSystem) {
        verificationSuccessful(verifiedSystem);
    }

    @Override
    public void onVerifyFailed(com.dortedex.acs.data.System verifiedSystem, ErrorData errorData) {
        // Progress stops first so the form is usable again whatever the error type.
        stopShowingProgress();

        AnalyticsSystemCreator.logSystemVerificationError(systemMode, errorData);
        if (errorData.getType() == ErrorData.ErrorType.WRONG_PORT_COMMUNICATION){
            wrongPortCounter++;
        }

        // On a mismatch, the pending verification is cancelled and only one dialog is opened;
        // further mismatches while it shows are ignored. Other errors show their UI message.
        if (errorData.getType() == ErrorData.ErrorType.CERTIFICATE_MISMATCH) {
            if (!isShowingCertificateDialog) {
                cancelSystemVerification();
                certificateDialog = showCertificateDialog(
                        certificateChangeListener, verifiedSystem.getAddress());
            }
        } else {
            errorText = errorData.getUiMessage(this.getApplicationContext());
            errorView.setText(errorText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_creator);

        accountPrefsHelper = AccountPrefsHelper.getInstance();

        systemDatabaseReader = new SystemDatabaseReader(getContentResolver());
        systemDatabaseWriter = new SystemDatabaseWriter(getContentResolver());

        topToolbar = findViewById(R.id.topToolbar);
        topToolbar.setNavigationIcon(R.drawable.ic_back);
        errorView = findViewById(R.id.error_text);

        // Setup view
        infoText = findViewById(R.id.system_info_text);
        saveButton = findViewById(R.id.btn_save);
        addressEditText = findViewById(R.id.edit_address);
        addressEditLayout = findViewById(R.id.edit_address_layout);
        portEditText = findViewById(R.id.edit_port);
        portEditLayout = findViewById(R.id.edit_port_layout);
        usernameEditText = findViewById(R.id.edit_username);
        passwordEditText = findViewById(R.id.edit_pass);

        // The watchers are registered before the EDIT and DISCOVERY branches call setText, so
        // those calls also fill address, port, username and password.
        addressEditText.addTextChangedListener(textWatcher);
        portEditText.addTextChangedListener(textWatcher);
        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);

        progressWheel = findViewById(R.id.login_progress_wheel);
        // Checks the fields again and validates the host, then fills the builder before starting
        // verification, because the fragment reads the builder.
        saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (isRequiredFieldsSet()) {
                        String host = getHostIfValid(address);
                        if (host.isEmpty()) {
                            errorText = getResources().getString(R.string.error_invalid_address);
                            errorView.setText(errorText);
                        } else {
                            systemBuilder.username(username).password(password).address(host).port(port);
                            startSystemVerification();
                            startShowingProgress();
                        }
                    }
                }
        });

        // For any other or missing mode, none of the branches run and systemId stays -1.
        systemMode = (IntentHelper.SystemMode) getIntent().getSerializableExtra(IntentHelper.EXTRA_SYSTEM_CREATOR_MODE);
        if (systemMode == IntentHelper.SystemMode.ADD) {
            systemId = -1;
            topToolbar.setTitle(R.string.system_add_mode);
        } else if (systemMode == IntentHelper.SystemMode.EDIT)  {
            topToolbar.setTitle(R.string.system_edit_mode);
            systemId = getIntent().getLongExtra(IntentHelper.EXTRA_SYSTEM_TO_BE_EDITED, -1);
            // With a missing id, nothing is loaded and the fields stay empty.
            if (systemId != -1) {
                // get system that should be edited
                com.dortedex.acs.data.System createdSystem = systemDatabaseReader.get(systemId);
                // The builder is seeded before the views, because updateViewsFromSystem triggers
                // the watcher, which rewrites the field state.
                systemBuilder.fromSystem(createdSystem);
                updateViewsFromSystem(createdSystem);
                systemHasRemoteAccess = createdSystem.hasRemoteAccess();
            }
        } else if (systemMode == IntentHelper.SystemMode.DISCOVERY) {
            topToolbar.setTitle("Add Discovery System");
            systemId = -1;
            //Set address and port from discovery
            String address = getIntent().getStringExtra(EXTRA_ADDRESS);
            // Defaults to 0 when the extra is absent; 0 is not UNDEFINED_PORT, so the
            // required-field check passes.
            long port = getIntent().getLongExtra(EXTRA_PORT, 0);
            String servername = getIntent().getStringExtra(EXTRA_SERVER_NAME);

            // build() is used here only for display; the name stays in the builder, and address
            // and port are overwritten from the fields on save.
            com.dortedex.acs.data.System discoverySystem = systemBuilder.address(address).port(port).name(servername).build();
            updateViewsFromSystem(discoverySystem);
        }

        super.setSupportActionBar(topToolbar);

        topToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the background or the toolbar hides the keyboard.
        findViewById(R.id.creator_view).setOnClickListener(hideKeyboardListener);
        topToolbar.setOnClickListener(hideKeyboardListener);
        // Attaches the static listener to this instance before the fragment is created, so
        // certificate events have a target.
        certificateListener.setCallbackActivity(this);

        createVerifySystemFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_system, topToolbar.getMenu());
        removeAction = menu.findItem(R.id.action_remove);
        logOutAction = menu.findItem(R.id.action_log_out);

        // After recreation during loading, menu actions start disabled, because
        // startShowingProgress may have run before these items existed.
        if(isLoadingShowing) {
            removeAction.setEnabled(false);
            logOutAction.setEnabled(false);
        }

        // Remove is offered only for stored systems without remote access.
        if(systemMode == IntentHelper.SystemMode.EDIT && !systemHasRemoteAccess) {
            removeAction.setVisible(true);
        }else {
            removeAction.setVisible(false);
        }

        // Log out is shown only for a remote-access system that already holds credentials.
        if(systemHasRemoteAccess && systemBuilder.build().hasCredentials()) {
            logOutAction.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_REMOVE_DIALOG_SHOWING, isShowingRemoveDialog);
        outState.putBoolean(IS_LOADING_SHOWING, isLoadingShowing);
        outState.putString(ERROR_MESSAGE, errorText);
        // The certificate is saved as its fingerprint and PEM data so restore can rebuild it.
        outState.putString(CURRENT_FINGERPRINT,
                getCertificate() != null ? getCertificate().getFingerprint() : null);
        outState.putString(CURRENT_PEM_DATA,
                getCertificate() != null ? getCertificate().getPemData() : null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isShowingRemoveDialog = savedInstanceState.getBoolean(IS_REMOVE_DIALOG_SHOWING);
        isLoadingShowing = savedInstanceState.getBoolean(IS_LOADING_SHOWING);
        errorText = savedInstanceState.getString(ERROR_MESSAGE);
        errorView.setText(errorText);
        // A certificate object is rebuilt even when both saved strings are null.
        setSystemCertificate(new SystemCertificate(
                savedInstanceState.getString(CURRENT_FINGERPRINT),
                savedInstanceState.getString(CURRENT_PEM_DATA)));
    }

    @Override
    public void onBackPressed() {
        // Logs the exit with the wrong-port count, then drops the certificate before finishing;
        // finish also cancels verification.
        AnalyticsSystemCreator.logExitSystemCreator(systemMode, wrongPortCounter);
        //Remove previous certificate when we leave activity
        setSystemCertificate(null);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // dismiss() does not fire the cancel listener, so the flag stays true and onResume shows
        // the dialog again.
        if (isShowingRemoveDialog) {
            removeSystemDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShowingRemoveDialog) {
            removeSystemDialog = showRemoveSystemDialog();
        }
        if (isLoadingShowing) {
            startShowingProgress();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the static listener so it no longer acts on this destroyed instance.
        certificateListener.removeCallbackActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit path (back, log out, remove) goes through here, so no verification keeps
        // running after the screen closes.
        cancelSystemVerification();
        super.finish();
    }

    /**
     * Handler for the remove menu item; it keeps the returned dialog so onPause can dismiss it.
     */
    public void onClickRemove(MenuItem menuItem) {
        removeSystemDialog = showRemoveSystemDialog();
    }

    /**
     * Asks for confirmation; yes deletes the stored user info for the builder's database id and
     * closes the screen, and no does nothing.
     */
    public void onClickLogOut(MenuItem menuItem) {
        TwoButtonsDialogSupportFragment.showDialog(
                null,
                getResources().getString(R.string.log_out_message),
                getResources().getString(R.string.app_yes),
                getResources().getString(R.string.app_no),
                "LOG_OUT_DIALOG_FRAGMENT_TAG",
                getSupportFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.dortedex.acs.data.System system = systemBuilder.build();
                        accountPrefsHelper.deleteUserInfo(system.getDatabaseId());
                        AnalyticsSystemCreator.logLogOutFromSystem();
                        finish();
                    }
                },
                null
        );
    }

    private void setSaveButtonState() {
        // Save is enabled only when the required fields are set.
        saveButton.setEnabled(isRequiredFieldsSet());
    }

    /**
     * Returns the bare host, or "" when invalid. The text after "://", if any, is kept. An empty
     * segment after the first '/' is rejected, e.g. "host//x" splits into ["host","","x"]. The
     * text before ':' is tested as a URL with a scheme, but the host comes back without one.
     */
    private String getHostIfValid(String address) {
        String[] addressCheckArray = address.split("://");
        String ipAndPath;

        if (addressCheckArray.length > 1) {
            ipAndPath = addressCheckArray[1];
        } else {
            ipAndPath = addressCheckArray[0];
        }

        // Reject addresses with an empty segment right after the host, e.g. a double '/'
        String[] uriParts = ipAndPath.split("/");
        if (uriParts.length > 1 && "".equals(uriParts[1])) {
            return "";
        }

        String host = ipAndPath.split(":")[0];

        String scheme = systemHasRemoteAccess ? "http://" : "https://";

        if (URLUtil.isHttpUrl(scheme + host) || URLUtil.isHttpsUrl(scheme + host)) {
            return host;
        } else {
            return "";
        }
    }

    private boolean isRequiredFieldsSet() {
        // The password may be empty; address, a defined port and username are required.
        return !address.isEmpty() && port != UNDEFINED_PORT && !username.isEmpty();
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void updateViewsFromSystem(com.dortedex.acs.data.System system) {
        // Address and port are hidden for remote or discovered systems, but they are still filled
        // below so the watcher holds their values.
        if(system.hasRemoteAccess() || systemMode == IntentHelper.SystemMode.DISCOVERY){
            addressEditLayout.setVisibility(View.GONE);
            portEditLayout.setVisibility(View.GONE);
        }
        infoText.setText(determineSystemInfoText(system));

        addressEditText.setText(system.getAddress());
        portEditText.setText(String.valueOf(system.getPort()));
        usernameEditText.setText(system.getUsername());
        passwordEditText.setText(system.getPassword());

        // In EDIT mode, the stored fingerprint becomes the current certificate only when none is
        // held yet.
        if (getCertificate() == null && systemMode == IntentHelper.SystemMode.EDIT) {
            setSystemCertificate(new SystemCertificate(system.getFingerprint()));
        }
    }

    private AlertDialog showRemoveSystemDialog() {
        // The flag is set before showing the dialog; onPause and onResume rely on it. A missing
        // system gives an empty name in the message.
        isShowingRemoveDialog = true;
        com.dortedex.acs.data.System system = systemDatabaseReader.get(systemId);
        String systemName = system == null ? "" : system.getName();
        String message = getResources().getString(R.string.remove_system_message, systemName);

        AlertDialog removeSystemDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.remove_system_title)
                .setMessage(message)
                .setPositiveButton(R.string.app_yes, removeSystemListener)
                .setNegativeButton(R.string.app_no, removeSystemListener)
                .create();
        // Outside touches do not close the dialog, so it ends through a button or the back key,
        // and either resets isShowingRemoveDialog.
        removeSystemDialog.setCanceledOnTouchOutside(false);
        removeSystemDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowingRemoveDialog = false;
            }
        });
        removeSystemDialog.show();
        return removeSystemDialog;
    }

    /**
     * Both buttons clear the flag. Only yes with a system found by systemId deletes the system,
     * its cameras, user info, notification connection, local prefs and SSID entry before
     * finishing.
     */
    private DialogInterface.OnClickListener removeSystemListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                // get system that should be removed
                com.dortedex.acs.data.System systemTobeRemoved = systemDatabaseReader.get(systemId);
                if (systemTobeRemoved != null) {
                    systemDatabaseWriter.deleteAsync(systemTobeRemoved);
                    Camera.deleteAll(systemTobeRemoved.getDatabaseId(), getContentResolver());
                    accountPrefsHelper.deleteUserInfo(systemTobeRemoved.getDatabaseId());
                    requestLocalNotificationServiceShutdown(systemTobeRemoved);

                    SettingsPrefsHelper.Companion.deleteLocalSystemPref(systemTobeRemoved.getDatabaseId());
                    SystemSsidDatabaseHelper.INSTANCE.deleteSsid(getContentResolver(), systemTobeRemoved.getDatabaseId());

                    setSystemCertificate(null);
                    AnalyticsSystemCreator.logDeleteSystem();
                    finish();
                }
            }
            isShowingRemoveDialog = false;
        }
    };

    /**
     * Locks the form while verifying. The menu items are null until onCreateOptionsMenu runs,
     * which is why each is checked first.
     */
    private void startShowingProgress() {
        isLoadingShowing = true;
        progressWheel.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);

        addressEditText.setEnabled(false);
        addressEditText.setFocusable(false);

        passwordEditText.setEnabled(false);
        passwordEditText.setFocusable(false);

        portEditText.setEnabled(false);
        portEditText.setFocusable(false);

        usernameEditText.setEnabled(false);
        usernameEditText.setFocusable(false);

        if(removeAction != null){
            removeAction.setEnabled(false);
        }

        if(logOutAction != null){
            logOutAction.setEnabled(false);
        }
    }

    private void stopShowingProgress() {
        isLoadingShowing = false;
        progressWheel.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);

        addressEditText.setEnabled(true);
        // setFocusableInTouchMode(true) also makes the view focusable again, undoing
        // setFocusable(false).
        addressEditText.setFocusableInTouchMode(true);

        passwordEditText.setEnabled(true);
        passwordEditText.setFocusableInTouchMode(true);

        portEditText.setEnabled(true);
        portEditText.setFocusableInTouchMode(true);

        usernameEditText.setEnabled(true);
        usernameEditText.setFocusableInTouchMode(true);

        if(removeAction != null){
            removeAction.setEnabled(true);
        }

        if(logOutAction != null){
            logOutAction.setEnabled(true);
        }
    }

    private void startSystemVerification() {
        // The fragment reads the shared builder at this point, so the builder must already be
        // filled.
        verifySystemFragment.startVerifyAsync(systemBuilder, certificateListener);
    }

    private void cancelSystemVerification(){
        verifySystemFragment.cancel();
    }

    private void createVerifySystemFragment(){
        FragmentManager fm = getSupportFragmentManager();
        // The existing fragment is reused by tag after recreation. A new one is added with
        // container 0, so it has no view, and commitAllowingStateLoss lets it be added even after
        // the state was saved.
        verifySystemFragment = (VerifySystemFragment) fm.findFragmentByTag("VERIFY_SYSTEM_FRAGMENT");
        if(verifySystemFragment == null) {
            verifySystemFragment = new VerifySystemFragment();
            fm.beginTransaction().add(0, verifySystemFragment, "VERIFY_SYSTEM_FRAGMENT").commitAllowingStateLoss();
        }
    }

    private String determineSystemInfoText(com.dortedex.acs.data.System selectedSystem) {
        // A system without credentials gets the not-logged-in text; otherwise remote and local
        // systems get their own text, with "unavailable" in place of an empty server display
        // version.
        if(!selectedSystem.hasCredentials()){
            return getString(R.string.system_not_logged_in_info_message, selectedSystem.getName());
        }
        if (selectedSystem.hasRemoteAccess()) {
            return getString(R.string.remote_system_info_message, selectedSystem.getName(),
                    selectedSystem.getVersion().getAsString(),
                    TextUtils.isEmpty(selectedSystem.getServerDisplayVersion()) ? getString(R.string.unavailable) : selectedSystem.getServerDisplayVersion());
        }
        else {
            return getString(R.string.local_system_info_message, selectedSystem.getName(),
                    selectedSystem.getVersion().getAsString(),
                    TextUtils.isEmpty(selectedSystem.getServerDisplayVersion()) ? getString(R.string.unavailable) : selectedSystem.getServerDisplayVersion());
        }
    }

    private void verificationSuccessful(com.dortedex.acs.data.System system) {
        // The fingerprint is stored before the certificate is cleared, then timebox data is wiped,
        // the system screen opens and the form unlocks.
        saveFingerprintToDatabaseIfChanged(system);
        AnalyticsSystemCreator.logSystemVerificationSuccess(systemMode, wrongPortCounter);
        // Remove current certificate once verification has succeeded and the fingerprint is saved
        setSystemCertificate(null);
        TimeboxDb.deleteAll();
        IntentHelper.startSystemActivity(this, true);
        stopShowingProgress();
    }

    private void requestLocalNotificationServiceShutdown(com.dortedex.acs.data.System system) {
        // Broadcasts a stop request carrying the removed system's database id to the local
        // notification receiver.
        Intent localNotificationIntent = new Intent(this, LocalNotificationBroadcastReceiver.class);
        localNotificationIntent.setAction("stop_system_connection");
        localNotificationIntent.putExtra("system_identifier", system.getDatabaseId());
        sendBroadcast(localNotificationIntent);
    }
}
