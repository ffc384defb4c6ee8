/*
 * Runs the screen for one door station call: it shows the live video, lets the user accept,
 * dismiss or unlock, and routes call audio through the speaker or a Bluetooth headset. The hosting
 * activity supplies the call through CallProvider. The fragment listens to that call's state
 * changes to animate buttons, start or stop the ringing notifier, and build or tear down the
 * microphone-to-door-station audio pipe. Most of the view, including the view model and action
 * buttons, is set up only after the door station resource reports Loaded. Unlocking the door and
 * revealing action buttons go through skipAuthenticationDialog first, which may route through PIN
 * entry, keyguard dismissal or biometrics before the action runs in a callback.
 */
package com.dortedex.lib.doorstation;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.dortedex.lib.doorstation.DoorStationCall.CallState;
import com.dortedex.lib.doorstation.analytics.AnalyticsBluetoothInfo;
import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo;
import com.dortedex.lib.doorstation.databinding.FragmentDoorStationCallBinding;
import com.dortedex.lib.doorstation.security.DoorUnlockAuthenticationInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.AudioPipeClient;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.source.CaptureMicAudioClient;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewColors;
import com.dortedex.lib.security.BiometricsAuthenticator;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens to the call for state changes, to the view model for cleared warnings, and to the audio
 * pipe for its state changes; it registers itself with the call in onCreateView and with each new
 * pipe when a call becomes ongoing.
 */
public class DoorStationCallFragment extends Fragment implements DoorStationCall.DoorStationCallStateListener,
        DoorStationCallViewModel.DoorStationWarningChangedListener, AudioPipeClient.AudioPipeListener {
    /**
     * Public tag under which hosts can find this fragment.
     */
    public static final String FRAGMENT_TAG = "DOOR_STATION_CALL_FRAGMENT";
    /**
     * Tag passed to the PIN dialog so it can be found in the parent fragment manager.
     */
    public static final String FRAGMENT_PIN_CODE_TAG = "DOOR_STATION_PIN_CODE_FRAGMENT";
    /**
     * Retry interval in milliseconds, used for stream retries and audio transmit restarts.
     */
    private static final int RETRY_INTERVAL_MILLIS = 1000;
    /**
     * Marker meaning "no limit"; used both for audio retries and as a max PIN attempt count that
     * makes determineWrongPinCodeMessage leave out the remaining-attempts text.
     */
    private static final int INDETERMINATE_NBR_OF_RETRIES = -1;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 111;
    /**
     * Matched case-insensitively as a substring of a Bluetooth product name by isSupportedDevice;
     * matching devices are never picked as the communication device.
     */
    private static final String GALAXY_WATCH_BLUETOOTH_DEVICE_SUBSTRING_NAME = "Galaxy Watch";
    /**
     * Obtained from the hosting CallProvider in onCreate; onCreateView dereferences it directly,
     * so onCreate must have set it first.
     */
    private DoorStationCall call;
    private AudioManager audioManager;
    private AudioFocusManager audioFocusManager;
    private AudioManager.OnCommunicationDeviceChangedListener communicationDeviceChangedListener;
    /**
     * Single background thread on which the platform delivers communication-device change
     * callbacks; it is shut down in onDestroy.
     */
    private ExecutorService communicationDeviceExecutor;
    private DoorStationRingingNotifier doorStationRingingNotifier;
    private AudioPipeClient audioPipeClient;
    private CaptureMicAudioClient micAudioClient;
    //Number of retries is unlimited
    private final int maxNbrOfRetries = INDETERMINATE_NBR_OF_RETRIES;
    /**
     * Counts audio pipe faults for the whole fragment lifetime and is never reset, so it also
     * serves as the analytics retry total.
     */
    private int nbrOfRetries = 0;
    /**
     * Snapshot taken in onPause and read by onStop to decide whether leaving the screen should
     * abandon the call.
     */
    private boolean hasWindowFocusEnteringOnPause;
    /**
     * Main-looper handler, so view and animation work posted from listener callbacks runs on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FragmentDoorStationCallBinding binding;
    private DoorStationCallViewModel doorStationCallViewModel;
    /**
     * Set by connectBluetooth and disconnectBluetooth and by the device scan when a call goes
     * ongoing; it decides speakerphone routing and is passed to the ringing notifier.
     */
    private boolean hasBluetoothDeviceConnected = false;
    /**
     * Last value of the view model's action-button flag, kept so the authentication callbacks can
     * apply it after the user authenticates.
     */
    private boolean showActionButton = false;
    /**
     * A value indicating the nbr of attempts of pin code authentication
     * for a door lock with pin code authentication.
     */
    private int unlockAuthenticationAttempts = -1;
    private DoorStationResource doorStationResource;
    private StreamView streamView;
    private ViewGroup actionButtons;
    //If user has authenticated when this fragment gets attached,
    //we don't need to ask again when interactions are attempted while fragment is attached
    private boolean hasUserAuthenticatedSuccessfully = false;
    /**
     * Reacts to headset connection and audio broadcasts by switching audio between SCO Bluetooth
     * and the speakerphone.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action) ||
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                // -1 matches none of the switch cases, so an intent without a state only goes
                // through the device-type check.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Any device that is not a hands-free headset forces a disconnect, so audio falls
                // back to the speakerphone.
                if(!BluetoothHandler.INSTANCE.checkIfDeviceIsHeadsetHandsfree(device)){
                    disconnectBluetooth();
                    AxisLog.d("Bluetooth device of type" + device.getBluetoothClass().getDeviceClass() +" not supported.");
                    return;
                }

                // Link-level and audio-level events are treated the same: either kind of
                // "connected" routes audio to Bluetooth, and either kind of "disconnected" routes
                // it back.
                switch (state) {
                    case BluetoothHeadset.STATE_CONNECTED:
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        AxisLog.d("Bluetooth device of type" + device.getBluetoothClass().getDeviceClass() + " connecting");
                        connectBluetooth();
                        break;

                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        AxisLog.d("Bluetooth device of type" + device.getBluetoothClass().getDeviceClass() + " disconnecting");
                        disconnectBluetooth();
                        break;
                }
            }
        }
    };
    /**
     * Runs after biometric success when the user asked to show action buttons; on failure it
     * resets the view model flag so the toggle reflects that nothing was shown.
     */
    private final BiometricsAuthenticator.BiometricProtectedAction actionButtonBiometricAction =
            new BiometricsAuthenticator.BiometricProtectedAction() {
                @Override
                public void execute() {
                    hasUserAuthenticatedSuccessfully = true;
                    showActionButtons(showActionButton);
                }

                @Override
                public void failed() {
                    if (doorStationCallViewModel != null) {
                        doorStationCallViewModel.setActionButtonIsVisible(false);
                    }
                }
            };

    /**
     * Runs after biometric success for an unlock request; a failure leaves the door locked and
     * changes nothing.
     */
    private final BiometricsAuthenticator.BiometricProtectedAction unlockDoorBiometricAction =
            new BiometricsAuthenticator.BiometricProtectedAction() {
                @Override
                public void execute() {
                    hasUserAuthenticatedSuccessfully = true;
                    doorStationCallViewModel.unlockDoor();
                }

                @Override
                public void failed() {

                }
            };

    /**
     * Used when the keyguard is locked while the user presses unlock; only a successful dismissal
     * marks the user as authenticated and unlocks.
     */
    private final KeyguardManager.KeyguardDismissCallback keyguardUnlockDoorDismissCallback = new KeyguardManager.KeyguardDismissCallback() {
        @Override
        public void onDismissCancelled() {
            AxisLog.d("Keyguard dismiss request cancelled");
        }

        @Override
        public void onDismissSucceeded() {
            AxisLog.d("Keyguard dismiss request succeeded");
            hasUserAuthenticatedSuccessfully = true;
            doorStationCallViewModel.unlockDoor();
        }

        @Override
        public void onDismissError() {
            AxisLog.e("Keyguard dismiss request failed");
        }
    };
    /**
     * Keyguard counterpart of actionButtonBiometricAction: success shows the buttons, while cancel
     * or error clears the view model flag.
     */
    private final KeyguardManager.KeyguardDismissCallback keyguardActionButtonCallback = new KeyguardManager.KeyguardDismissCallback() {
        @Override
        public void onDismissCancelled() {
            AxisLog.d("Keyguard dismiss request cancelled");
            if (doorStationCallViewModel != null) {
                doorStationCallViewModel.setActionButtonIsVisible(false);
            }
        }

        @Override
        public void onDismissSucceeded() {
            hasUserAuthenticatedSuccessfully = true;
            AxisLog.d("Keyguard dismiss request succeeded");
            showActionButtons(showActionButton);
        }

        @Override
        public void onDismissError() {
            AxisLog.e("Keyguard dismiss request failed");
            if (doorStationCallViewModel != null) {
                doorStationCallViewModel.setActionButtonIsVisible(false);
            }
        }
    };

    /**
     * Fired when the view model toggles action-button visibility. Hiding is applied at once.
     * Showing first asks skipAuthenticationDialog, and when that starts an authentication flow the
     * callbacks above apply showActionButton later.
     */
    private final Observable.OnPropertyChangedCallback toggleActionButtonVisibilityObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            showActionButton = ((ObservableBoolean) sender).get();

            if (showActionButton && !skipAuthenticationDialog(actionButtonBiometricAction, keyguardActionButtonCallback)) {
                return;
            }
            showActionButtons(showActionButton);
        }
    };

    /**
     * The LiveData value is unused; each emission is only a request to check microphone
     * permission.
     */
    private final Observer<Void> micPermissionObserver = unused -> handleMicPermissionRequest();
    /**
     * Registered in onCreate and unregistered in onDestroy; both overrides just call the default
     * implementation.
     */
    private final AudioDeviceCallback audioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            super.onAudioDevicesAdded(addedDevices);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
        }
    };

    /**
     * Finishes view setup once the resource has loaded, or fails the call when loading fails;
     * other states are only logged.
     */
    private final Observer<DoorStationResourceState> resourceStateObserver = new Observer<DoorStationResourceState>() {
        @Override
        public void onChanged(DoorStationResourceState resourceState) {
            if (resourceState instanceof Loaded) {
                AxisLog.d("Resource done, initializing rest of view");
                // The stream view is configured, then activated, then given connection info and
                // the retry interval.
                streamView.configure(doorStationResource.getStreamViewResource());
                streamView.activate();
                streamView.setConnectionInfo(doorStationResource.getConnectionInfo());
                streamView.setRetryTimeMillis(RETRY_INTERVAL_MILLIS);
                if (doorStationResource.getDoorUnlockAuthenticationInfo() != null) {
                    // Starts the PIN attempt counter at its maximum; it stays -1 for doors without
                    // PIN authentication.
                    unlockAuthenticationAttempts = doorStationResource.getDoorUnlockAuthenticationInfo().getMaxAllowedAttempts();
                }

                addActionButtons();
                // The view model exists only from this point on, so any path that uses
                // doorStationCallViewModel before the resource loads would find it null.
                doorStationCallViewModel = new DoorStationCallViewModel(getResources(), call, DoorStationCallFragment.this);
                binding.setCallViewModel(doorStationCallViewModel);
                // Observed with the view lifecycle, so the observer is removed automatically when
                // the view is destroyed.
                doorStationCallViewModel.getRequestMicPermissionData().observe(getViewLifecycleOwner(), micPermissionObserver);
                doorStationCallViewModel.getIsActionButtonsShown().addOnPropertyChangedCallback(toggleActionButtonVisibilityObserver);
            } else if (resourceState instanceof Failed) {
                Exception exception = ((Failed) resourceState).getException();
                AxisLog.e("Resource loading failed, ending call: error message: ", exception);
                failCall(exception.getMessage());
            } else {
                AxisLog.d("Resource reached state: " + resourceState.getClass().getName());
            }
        }
    };

    /**
     * True only between launching the microphone permission dialog and receiving its result.
     */
    private boolean requestingRecordAudioPermission;
    /**
     * Registered as a field initializer, so the registration happens before the fragment is
     * created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> requestMicrophonePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    AxisLog.d("Microphone permission was granted");
                } else {
                    AxisLog.d("Microphone permission was denied");
                }
                // The call is accepted whether or not permission was granted; without it, audio
                // capture may fail and then go through the pipe's fault handling.
                requestingRecordAudioPermission = false;
                doorStationCallViewModel.acceptCall(getContext());
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(getActivity() instanceof CallProvider)) {
            throw new RuntimeException("DoorStationCallFragment cannot be used" +
                    "by an activity that does not implement " + CallProvider.class.getName());
        }

        Context context = getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // Paired with unregisterReceiver in onDestroy, which also runs only when a context is
            // available.
            context.registerReceiver(receiver, filter);
        }
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioFocusManager = new AudioFocusManager(audioManager);
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
        communicationDeviceChangedListener = new AudioManager.OnCommunicationDeviceChangedListener() {
            @Override
            public void onCommunicationDeviceChanged(@Nullable AudioDeviceInfo audioDeviceInfo) {

                if (audioDeviceInfo != null) {
                    AxisLog.d("Audio communication device changed " + audioDeviceInfo.getProductName() + ", type: " + audioDeviceInfo.getType());
                }
            }
        };
        communicationDeviceExecutor = Executors.newSingleThreadExecutor();
        audioManager.addOnCommunicationDeviceChangedListener(communicationDeviceExecutor,
                communicationDeviceChangedListener);
        doorStationRingingNotifier = new DoorStationRingingNotifier(getActivity());

        call = ((CallProvider) getActivity()).getCall();
        // If focus is refused the call is failed right away; the fragment still goes on to create
        // its view.
        if (!audioFocusManager.requestFocus()) {
            failCall("audio_focus_request_fail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_door_station_call, container, false);
        View view = binding.getRoot();

        // Resource owned by the call; the observer and the authentication paths read it later.
        doorStationResource = call.getDoorStationResource();

        streamView = (StreamView) inflater.inflate(com.dortedex.lib.multiview.R.layout.stream, container, false);

        binding.doorStationTextureView.addView(streamView);
        binding.btnDoorStationUnlockDoor.setOnClickListener(v -> unlockDoor());
        streamView.init(getStreamViewColors(), false, null, false);
        // Registered before the first updateButtons so state changes after this point are not
        // missed; it is removed in onDestroyView.
        call.addListener(this);
        updateButtons();
        updateRingingNotifier();
        doorStationResource.startLoadingResource();

        doorStationResource.getResourceState().observe(getViewLifecycleOwner(), resourceStateObserver);
        setupEdgeToEdgeInsets(view);

        return view;
    }

    /**
     * Pads the top bar and offsets the call buttons by system-bar and cutout insets. For example,
     * a 24 px status bar with an 8 px padding dimension gives the top bar 32 px of top padding.
     */
    private void setupEdgeToEdgeInsets(View rootView) {
        final View topBar = rootView.findViewById(R.id.door_station_top_bar);
        final View callButtons = rootView.findViewById(R.id.door_station_call_buttons);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());

            int paddingTop = topBar.getResources().getDimensionPixelSize(R.dimen.door_station_top_bar_padding);
            int margin = callButtons.getResources().getDimensionPixelSize(R.dimen.door_station_call_buttons_bottom_margin);

            // Only the top padding absorbs the inset; the bottom padding stays at the plain
            // dimension because the bottom inset is applied to the buttons' margin.
            topBar.setPadding(insets.left, insets.top + paddingTop, insets.right,
                    topBar.getResources().getDimensionPixelSize(R.dimen.door_station_top_bar_padding));

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) callButtons.getLayoutParams();
            layoutParams.bottomMargin = margin + insets.bottom;
            layoutParams.leftMargin = insets.left;
            layoutParams.rightMargin = insets.right;
            callButtons.setLayoutParams(layoutParams);

            // Returning the insets unconsumed lets child views still receive them.
            return windowInsets;
        });
    }

    /**
     * Remembers whether the window had focus when pausing, so that onStop can decide whether to abandon the call.
     */
    @Override
    public void onPause() {
        if (getActivity() != null) {
            hasWindowFocusEnteringOnPause = getActivity().hasWindowFocus();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (hasWindowFocusEnteringOnPause) {
            AxisLog.d("Fragment stopped, abandoning call");
            doorStationRingingNotifier.stop();
            audioFocusManager.abandonFocus();
            DoorStationCallManager.getInstance().abandonCall();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (call != null) {
            final CallState state = call.getState();
            if (state == CallState.ONGOING || state == CallState.RINGING) {
                AxisLog.w("Call unexpectedly in state " + state + " while destroying view, abandon call");
                DoorStationCallManager.getInstance().abandonCall();

            }
            call.removeListener(this);
        }

        if (doorStationCallViewModel != null) {
            doorStationCallViewModel.cleanup();
        }

        if (streamView != null) {
            // Stream view teardown is posted to the main looper rather than run inline.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    streamView.deConfigure();
                    streamView.setVisibility(View.GONE);
                }
            });
        }
        if (audioPipeClient != null) {
            audioPipeClient.stop();
        }
        if (micAudioClient != null) {
            micAudioClient.stop();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Cleared so later animation and state callbacks, which check binding for null, stop
        // touching views.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
        if (audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            if (communicationDeviceChangedListener != null) {
                audioManager.removeOnCommunicationDeviceChangedListener(communicationDeviceChangedListener);
            }
        }
        if (communicationDeviceExecutor != null) {
            communicationDeviceExecutor.shutdown();
        }

        super.onDestroy();
    }

    // AudioPipeListener
    @Override
    public void onAudioPipeStateChanged() {
        if (audioPipeClient.getState() == AudioPipeClient.State.ACTIVE) {
            call.getAnalyticsCallInfo().setMicEnabled(true);
            doorStationCallViewModel.onAudioSetupSuccess();
            AxisLog.v("Door station audio transmission ongoing");
        } else if (audioPipeClient.getState() == AudioPipeClient.State.FAULTED) {

            AudioException error = audioPipeClient.getError();

            if (error == null) {
                AxisLog.e("AudioTransmit got error but it was null");
            } else {
                AxisLog.e("AudioTransmit got error: " + error.getMessage());
            }

            // maxNbrOfRetries is only logged here; restarts keep being scheduled while the call
            // stays ongoing.
            nbrOfRetries += 1;
            AxisLog.d("Report audio transmit error for transmit attempt " + nbrOfRetries + " of " + maxNbrOfRetries);


            // Warning and restart steps need fragment resources and views, so they are skipped
            // once the fragment is detached; the retry count is still recorded below.
            if (isAdded()) {
                DoorStationCallWarning doorStationCallWarning = doorStationResource.getWarning();

                // An existing resource warning is kept as is rather than replaced by the audio
                // failure.
                if (doorStationCallWarning != null) {
                    AxisLog.w("Audio failed with warning: " + doorStationCallWarning);
                } else {
                    doorStationCallViewModel.updateCallWithDoorStationWarning(new DoorStationCallWarning(
                            DoorStationCallWarningType.AUDIO_TRANSMIT_FAILURE,
                            getString(R.string.door_station_audio_transmission_fail_title),
                            getString(R.string.door_station_audio_transmission_fail_text))
                    );

                    // Sends dummy data while the audio warning is shown; onCallWarningCleared
                    // turns this off again.
                    micAudioClient.setSendDummyData(true);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed restart rechecks the state, so a call that ended during the
                        // 1000 ms wait does not restart audio.
                        if (call.getState() != null && call.getState() == CallState.ONGOING) {
                            AxisLog.d("Attempting to restart AudioTransmit");
                            audioPipeClient.startAsync();
                        }
                    }
                }, RETRY_INTERVAL_MILLIS);
            }
            call.getAnalyticsCallInfo().setAudioTransmissionRetries(nbrOfRetries);
        }
    }

    @Override
    public void onDoorStationCallStateChanged(CallState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        });

        updateRingingNotifier();
        // Reads the call's current state rather than the parameter, so the branch follows the
        // latest state at the time this runs.
        CallState currentState = call.getState();

        if (currentState == CallState.ENDED || currentState == CallState.FAILED) {
            AxisLog.d("Call state changed to " + currentState + ", stopping player/audio transmitter");
            call.getAnalyticsCallInfo()
                    .setAnalyticsVideoStreamCounter(streamView.getVideoStreamCountAnalytics());
            audioManager.clearCommunicationDevice();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    streamView.deactivate();
                    streamView.setVisibility(View.GONE);
                }
            });
            if (audioPipeClient != null) {
                audioPipeClient.stop();
                audioPipeClient.removeListener(this);
            }


            audioFocusManager.abandonFocus();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // Left on the speaker unless a Bluetooth device was in use, then SCO is stopped and
            // turned off.
            audioManager.setSpeakerphoneOn(!hasBluetoothDeviceConnected);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);

        } else if (currentState == CallState.ONGOING) {

            AnalyticsCallInfo analyticsCallInfo = call.getAnalyticsCallInfo();

            // NotUsed is reported when no Bluetooth LE or SCO device is found. Otherwise the
            // status reflects the last device examined, unless one was set successfully. For
            // example, an unsupported device followed by one that fails to set gives Failed.
            AnalyticsBluetoothInfo status = AnalyticsBluetoothInfo.NotUsed.INSTANCE;
            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();

            AxisLog.d("Number of available communication devices " + devices.size());

            /*
             * Only Bluetooth LE headsets and SCO devices are considered; the first supported one
             * that can be set as communication device is used.
             */
            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                CharSequence productName = device.getProductName();
                if (type == AudioDeviceInfo.TYPE_BLE_HEADSET
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    if (!isSupportedDevice(productName)) {
                        status = AnalyticsBluetoothInfo.Unsupported.INSTANCE;
                        continue;
                    }
                    // The first supported device that the platform accepts becomes the
                    // communication device and ends the scan.
                    if (audioManager.setCommunicationDevice(device)) {
                        hasBluetoothDeviceConnected = true;
                        status = AnalyticsBluetoothInfo.Connected.INSTANCE;
                        AxisLog.d("Successfully set bluetooth device "
                                + productName + " for communication, type: " + device.getType());
                        break;
                    } else {
                        status = AnalyticsBluetoothInfo.Failed.INSTANCE;
                        hasBluetoothDeviceConnected = false;
                        AxisLog.d("Failed to set bluetooth device for communication "
                                + productName + ", type: " + device.getType());
                    }
                }
            }

            // Without a Bluetooth route, call audio falls back to the speakerphone.
            if (!hasBluetoothDeviceConnected) {
                audioManager.setSpeakerphoneOn(true);
            }
            analyticsCallInfo.setBluetoothInfo(status);
            // A fresh mic client and pipe are built for each ongoing transition and connected to
            // the resource's audio sink. The audio mode is switched to communication before the
            // pipe starts asynchronously.
            micAudioClient = new CaptureMicAudioClient();
            // If the resource already carries a warning, the mic starts out sending dummy data.
            micAudioClient.setSendDummyData(doorStationResource.getWarning() != null);
            audioPipeClient = new AudioPipeClient();
            audioPipeClient.addListener(this);
            audioPipeClient.setUp(micAudioClient, doorStationResource.getAudioSink());
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioPipeClient.startAsync();
            streamView.setAudioOn(true);
        }
    }

    @Override
    public void onCallWarningCleared() {
        if (micAudioClient != null) {
            micAudioClient.setSendDummyData(false);
        }
    }

    /**
     * Package-private accessor for whether the permission dialog is currently showing.
     */
    boolean isRequestingRecordAudioPermission() {
        return requestingRecordAudioPermission;
    }

    /**
     * Launches the permission dialog only when RECORD_AUDIO is missing; the launcher's result
     * callback then accepts the call.
     */
    private void handleMicPermissionRequest() {
        if (getActivity() == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        requestingRecordAudioPermission = true;
        requestMicrophonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Rejects product names that contain the device-name constant, ignoring case; a null name
     * counts as supported.
     */
    private boolean isSupportedDevice(CharSequence productName) {

        /*
         * Filter out the Galaxy Watch from supported devices.
         */
        if (productName != null
                && productName.toString().toLowerCase(Locale.US)
                .contains(GALAXY_WATCH_BLUETOOTH_DEVICE_SUBSTRING_NAME.toLowerCase(Locale.US))) {
            AxisLog.d("Ignoring unsupported bluetooth device: " + productName);
            return false;
        }

        return true;
    }

    /**
     * Only ONGOING and ENDED change the buttons; other states leave them as they are.
     */
    private void updateButtons() {
        switch (call.getState()) {
            case ONGOING:
                updateButtonsForOngoingCall();
                break;
            case ENDED:
                updateButtonsForEndedCall();
                break;
        }
    }

    /**
     * Rings only while the state is RINGING, and any other state stops the ringer. It passes the
     * Bluetooth flag so the notifier knows whether a headset is connected.
     */
    private void updateRingingNotifier() {
        switch (call.getState()) {
            case RINGING:
                doorStationRingingNotifier.start(hasBluetoothDeviceConnected);
                break;
            default:
                doorStationRingingNotifier.stop();
                break;
        }
    }

    /**
     * Disables and collapses every call button, including the optional action buttons, once the
     * call has ended; binding is null after onDestroyView.
     */
    private void updateButtonsForEndedCall() {
        if (binding == null) {
            return;
        }
        makeButtonUnclickableAndImplode(binding.btnDoorStationAcceptCall);
        makeButtonUnclickableAndImplode(binding.btnDoorStationUnlockDoor);
        makeButtonUnclickableAndImplode(binding.btnDoorStationDismissCall);
        makeButtonUnclickableAndImplode(binding.btnDoorStationShowActionButtons);
        makeButtonUnclickableAndImplode(actionButtons);
    }

    /**
     * Views that are already hidden are only made unclickable, so no animation runs on them.
     */
    private void makeButtonUnclickableAndImplode(View view) {
        if (view != null) {
            view.setClickable(false);
            if (view.getVisibility() == View.VISIBLE) {
                CallAnimationFactory.getImplodeAnimator(view).start();
            }
        }
    }

    /**
     * Collapses the accept button, then in its end callback swaps in either the action-button
     * toggle or the unlock button and expands it. The new button becomes clickable only after its
     * own animation finishes.
     */
    private void updateButtonsForOngoingCall() {

        final View acceptCallButton = binding.btnDoorStationAcceptCall;
        CallAnimationFactory.getImplodeAnimator(acceptCallButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                acceptCallButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The collapse may finish after the view was destroyed, so the swap is skipped
                // then.
                if (binding == null) {
                    return;
                }
                final View unlockDoorOrShowActionButton;
                // A door with action buttons shows the toggle that reveals them in place of the
                // plain unlock button.
                if (actionButtons != null) {
                    unlockDoorOrShowActionButton = binding.btnDoorStationShowActionButtons;
                } else {
                    unlockDoorOrShowActionButton = binding.btnDoorStationUnlockDoor;
                }

                acceptCallButton.setVisibility(View.GONE);
                unlockDoorOrShowActionButton.setVisibility(View.VISIBLE);

                CallAnimationFactory.getExplodeAnimator(unlockDoorOrShowActionButton, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        unlockDoorOrShowActionButton.setClickable(true);
                    }
                }).start();

            }
        }).start();
    }

    /**
     * Expects addActionButtons to have set actionButtons. Showing makes them visible before
     * expanding; hiding sets them GONE only after the collapse finishes, so the animation stays
     * visible.
     */
    private void showActionButtons(boolean show) {
        final ViewPropertyAnimator animator;
        if (show) {
            actionButtons.setVisibility(View.VISIBLE);
            animator = CallAnimationFactory.getExplodeAnimator(actionButtons, null);
        } else {
            animator = CallAnimationFactory.getImplodeAnimator(actionButtons,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actionButtons.setVisibility(View.GONE);
                        }
                    });
        }
        animator.start();
    }

    /**
     * Failing goes through the call manager, which moves the call to FAILED, and
     * onDoorStationCallStateChanged then runs the teardown.
     */
    private void failCall(String message) {
        DoorStationCallManager.getInstance().failCall(message);
    }

    /**
     * Adds the resource's optional action button group at the bottom center of its container; a
     * door without them leaves actionButtons null.
     */
    private void addActionButtons() {

        actionButtons = doorStationResource.getActionButtons(getActivity());

        if (actionButtons == null) {
            return;
        }

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Starts at zero scale and GONE so the first showActionButtons expands them from nothing.
        actionButtons.setScaleX(0);
        actionButtons.setScaleY(0);
        actionButtons.setVisibility(View.GONE);

        binding.doorStationActionButtonsContainer.setVisibility(View.VISIBLE);
        binding.doorStationActionButtonsContainer.addView(actionButtons, params);
    }

    /**
     * Transparent base with white mask and progress colors; inactive progress strokes are drawn at
     * half alpha.
     */
    private StreamViewColors getStreamViewColors() {

        @ColorInt int base = Color.TRANSPARENT;
        @ColorInt int mask = Color.WHITE;
        @ColorInt int progressFill = Color.WHITE;
        @ColorInt int progressEmpty = Color.TRANSPARENT;
        @ColorInt int progressShadow = Color.WHITE;
        @ColorInt int progressPrimary = Color.TRANSPARENT;
        float progressInactiveStrokeAlpha = 0.5f;

        return new StreamViewColors(
                base,
                mask,
                progressFill,
                progressEmpty,
                progressShadow,
                progressPrimary,
                progressInactiveStrokeAlpha
        );
    }

    /**
     * Starts SCO only if it is not already on, turns off the speaker, and switches to
     * communication mode only during an ongoing call. Ringing keeps its current mode.
     */
    private void connectBluetooth() {
        hasBluetoothDeviceConnected = true;
        if (!audioManager.isBluetoothScoOn()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        call.getAnalyticsCallInfo().setBluetoothInfo(AnalyticsBluetoothInfo.Connected.INSTANCE);
        audioManager.setSpeakerphoneOn(false);
        if (call.getState() == CallState.ONGOING) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Mirror of connectBluetooth; audio is always returned to the speakerphone.
     */
    private void disconnectBluetooth() {
        hasBluetoothDeviceConnected = false;
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Returns true when the caller may act at once, and false when an authentication flow was
     * started whose callback will act later. Checks run in order: null context, earlier success in
     * this fragment, door PIN, locked keyguard, then biometrics. With none of these available, it
     * returns true.
     */
    private boolean skipAuthenticationDialog(BiometricsAuthenticator.BiometricProtectedAction
                                                     protectedAction,
                                             KeyguardManager.KeyguardDismissCallback keyguardCallback) {
        Context context = getContext();
        if (context == null) {
            AxisLog.e("getContext returned null");
            return true;
        }
        boolean biometricAuthAvailable = BiometricsAuthenticator.isBiometricAuthPossible(context);
        boolean activityNotNull = getActivity() != null;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardIsAvailable = keyguardManager != null;
        boolean keyguardIsLocked = keyguardIsAvailable && keyguardManager.isKeyguardLocked();
        AxisLog.d("Unlock door pre conditions: Biometric auth available: " + biometricAuthAvailable +
                "; keyguard available: " + keyguardIsAvailable + "; isLocked: " + keyguardIsLocked);

        // One success covers every later unlock or action-button request for the rest of this
        // fragment's life.
        if (hasUserAuthenticatedSuccessfully) {
            return true;
        }

        // A door PIN takes priority over device authentication, even when the keyguard is locked.
        if (this.doorStationResource.getDoorUnlockAuthenticationInfo() != null) {
            promptDoorStationPinCodeInput(false, this.doorStationResource.getDoorUnlockAuthenticationInfo());
            return false;
        }

        if (keyguardIsLocked) {
            AxisLog.d("Keyguard locked while unlocking door, request dismiss keyguard");
            keyguardManager.requestDismissKeyguard(requireActivity(), keyguardCallback);
            return false;
        } else if (activityNotNull && biometricAuthAvailable) {
            AxisLog.d("Request to authenticate with biometrics");
            BiometricsAuthenticator.showBiometricAuthenticationDialog(getString(R.string.door_station_authenticate), protectedAction, getActivity());
            return false;
        } else if (!biometricAuthAvailable) {
            AxisLog.w("Biometric auth not possible");
        }
        return true;
    }

    /**
     * Shows the PIN dialog. A correct PIN marks the user authenticated, unlocks, shows the action
     * buttons and resets the counter. A wrong PIN consumes an attempt and prompts again until none
     * remain, when the call is failed.
     */
    private void promptDoorStationPinCodeInput(Boolean isRetry, DoorUnlockAuthenticationInfo authenticationInfo) {
        String dialogMessage = getString(R.string.door_station_authenticate_pin_code);
        // The "wrong PIN" text is also shown on a fresh prompt after earlier failures. For
        // example, with max 3, one wrong entry then a cancel leaves 2 attempts, so the next prompt
        // shows the warning.
        if (isRetry || this.unlockAuthenticationAttempts != authenticationInfo.getMaxAllowedAttempts()) {
            dialogMessage = determineWrongPinCodeMessage(authenticationInfo.getMaxAllowedAttempts());
        }

        TwoButtonsDialogWithInputFieldSupportFragment.Companion.showDialog(
                getString(R.string.door_station_authenticate),
                dialogMessage,
                getString(R.string.door_station_ok),
                getString(R.string.door_station_cancel),
                FRAGMENT_PIN_CODE_TAG,
                getParentFragmentManager(),
                false,
                true,
                input -> {
                    if (input.equals(authenticationInfo.getPinCode())) {
                        // If pin code matches, unlock door and show action buttons
                        this.hasUserAuthenticatedSuccessfully = true;
                        this.doorStationCallViewModel.unlockDoor();
                        this.showActionButtons(true);
                        this.unlockAuthenticationAttempts = authenticationInfo.getMaxAllowedAttempts();
                    } else if (--this.unlockAuthenticationAttempts != 0) {
                        // If incorrect pin code provided and there is attempts left, prompt user again with a correct message
                        promptDoorStationPinCodeInput(true, authenticationInfo);
                    } else {
                        // Otherwise if incorrect pin code provided and there is no attempts left, fail call
                        this.failCall("Unlock authentication failed");
                    }
                    // Runs after every submission, whether it matched, will retry or failed the
                    // call.
                    doorStationCallViewModel.setActionButtonIsVisible(true);
                    return null;
                },
                (dialog, which) -> {
                    doorStationCallViewModel.setActionButtonIsVisible(false);
                }, null, 18, null);
    }

    /**
     * With no limit the invalid-PIN text gets an empty suffix. Otherwise it includes the remaining
     * count, for example 2 after one wrong entry out of 3.
     */
    private String determineWrongPinCodeMessage(int maxAllowedAttempts) {
        if (maxAllowedAttempts == INDETERMINATE_NBR_OF_RETRIES) {
            return String.format(getString(R.string.door_station_authenticate_pin_code_invalid), "");
        } else {
            return String.format(getString(R.string.door_station_authenticate_pin_code_invalid),
                    String.format(getString(R.string.door_station_authenticate_pin_code_attempt), this.unlockAuthenticationAttempts));
        }
    }


    /**
     * Called by the unlock button; unlocks at once only when no authentication flow was started,
     * and otherwise the flow's success callback unlocks.
     */
    void unlockDoor() {
        if (skipAuthenticationDialog(unlockDoorBiometricAction, keyguardUnlockDoorDismissCallback)) {
            doorStationCallViewModel.unlockDoor();
        }
    }

    /**
     * Must be implemented by the hosting activity; onCreate throws a RuntimeException otherwise.
     */
    public interface CallProvider {
        DoorStationCall getCall();
    }
}
