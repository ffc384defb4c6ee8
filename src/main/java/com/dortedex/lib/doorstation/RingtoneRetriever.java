package com.dortedex.lib.doorstation;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

/** Finds the phone's ringtone for door-station calls and stops a ringtone played through it. */
public class RingtoneRetriever {

    private final Context context;
    private final RingtoneManager ringtoneManager;

    public RingtoneRetriever(Context context) {
        this.context = context;
        this.ringtoneManager = new RingtoneManager(context);
        this.ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
    }

    /** The user's ringtone, or the system default one when none is chosen. */
    public Uri retrieveRingtoneUri() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        return uri != null ? uri : Settings.System.DEFAULT_RINGTONE_URI;
    }

    /** Stops the ringtone last played through this retriever, if it still plays. */
    public void stopPrevious() {
        ringtoneManager.stopPreviousRingtone();
    }

    /** Ends ringing that this retriever started. */
    public void cancel() {
        stopPrevious();
    }
}
