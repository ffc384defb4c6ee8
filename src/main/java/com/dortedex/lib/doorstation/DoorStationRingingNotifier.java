/*
 * Decides from the device ringer mode and the system vibrate-when-ringing setting whether a door
 * station ring should start a looping vibration, and tears that feedback down again in stop. start
 * only ever starts vibration. stop cancels any pending ringtone retrieval, stops the held ringtone
 * if there is one, and cancels vibration. routeRingtoneAudio picks an audio mode and usage for the
 * held ringtone before playing it. The four-argument constructor takes its collaborators directly,
 * and the one-argument constructor fetches the system audio and vibrator services from the
 * context.
 */
package com.dortedex.lib.doorstation;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.dortedex.lib.log.AxisLog;

/**
 * Notifies the user with vibration while door station device is ringing, and the
 * device is in a state that will result in vibration feedback from the system.
 */
class DoorStationRingingNotifier {

    /**
     * Passed to createWaveform as the repeat index, so the pattern loops back to its first element
     * and keeps vibrating until the vibrator is cancelled.
     */
    private static final int INFINITE_VIBRATION = 0;
    /**
     * Default that getInt returns when the setting is absent, so a missing setting counts as
     * disabled.
     */
    private static final int SYSTEM_SETTING_DOES_NOT_EXIST = 0;
    private static final int SYSTEM_SETTING_ENABLED = 1;
    private static final String SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS = "vibrate_when_ringing";
    /**
     * Waveform timings in milliseconds, alternating off and on and starting with off: no initial
     * delay, then 1000 on and 1000 off, which repeats as a one-second buzz followed by a
     * one-second pause.
     */
    private static final long[] VIBRATION_PATTERN = new long[] {0, 1000, 1000};
    private final AudioManager audioManager;
    private final Context context;
    private final Vibrator vibrator;
    private Ringtone ringtone;
    private final RingtoneRetriever ringtoneRetriever;
    private boolean retrievingRingtone = false;
    private boolean routeToBluetooth = false;

    DoorStationRingingNotifier(Context context, AudioManager audioManager,
                               Vibrator vibrator, RingtoneRetriever ringtoneRetriever) {
        this.context = context;
        this.audioManager = audioManager;
        this.vibrator = vibrator;
        this.ringtoneRetriever = ringtoneRetriever;
    }

    /**
     * Resolves the audio and vibrator system services from the context and builds a new
     * RingtoneRetriever.
     */
    DoorStationRingingNotifier(Context context) {
        this(context, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE),
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE),
                new RingtoneRetriever(context));
    }

    /**
     * Silent mode gives no feedback, vibrate mode always vibrates, and normal mode vibrates only
     * if the system setting is exactly 1. Any other ringer value is logged and ignored.
     */
    void start(boolean callRingingOnMediaAudioRoute) {
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                startVibrationPattern();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (shouldVibrateWhenRinging()) {
                    startVibrationPattern();
                }
                break;
            default:
                AxisLog.w("Unhandled ringer mode: " + audioManager.getRingerMode());
                break;
        }
    }

    /**
     * Each step is guarded, so this can be called even if start never vibrated or no ringtone is
     * held.
     */
    void stop() {
        ringtoneRetriever.cancel();
        if (isRingtoneAvailable()) {
            ringtone.stop();
        }
        if (hasVibrator()) {
            vibrator.cancel();
        }
    }

    @SuppressWarnings("deprecation")
    private void startVibrationPattern() {
        // Skipped when the vibrator service is null or the hardware has no vibrator.
        if (hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, INFINITE_VIBRATION));
        }
    }

    @SuppressWarnings("WeakerAccess")
    private boolean hasVibrator() {
        return vibrator != null && vibrator.hasVibrator();
    }

    private boolean shouldVibrateWhenRinging() {
        // Only the value 1 enables vibration; 0, a missing setting and any other value all disable
        // it.
        return SYSTEM_SETTING_ENABLED == Settings.System.getInt(context.getContentResolver(),
                SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS, SYSTEM_SETTING_DOES_NOT_EXIST);
    }

    @SuppressWarnings("WeakerAccess")
    private boolean isRingtoneAvailable() {
        return ringtone != null;
    }

    @SuppressWarnings("deprecation")
    private void routeRingtoneAudio() {
        // Does nothing until a ringtone is held. Otherwise any earlier ringtone from the retriever
        // is stopped first, so only one plays at a time.
        if (ringtone != null) {
            ringtoneRetriever.stopPrevious();
            // Bluetooth routing uses communication mode with voice-communication usage. Otherwise
            // ringtone mode with notification-ringtone usage is used. In both cases the attributes
            // are set before play is called.
            if (routeToBluetooth) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                ringtone.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .build());
            } else {
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                ringtone.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build());
            }
            ringtone.play();
        }
    }
}
