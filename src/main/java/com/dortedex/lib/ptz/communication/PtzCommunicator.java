package com.dortedex.lib.ptz.communication;

import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.List;

/**
 * Sends PTZ commands to a camera; the app gives its own client.
 */
public interface PtzCommunicator {
    void executePtzCenterCommand(PtzCenterCommand ptzCenterCommand);

    void executePtzZoomCommand(PtzZoomCommand ptzZoomCommand);

    void executePtzGoToPresetCommand(PtzPreset ptzPreset);

    List<PtzPreset> executePtzGetPresets();
}
