/*
 * Routes each command from the control view to the communicator method for its type.
 * PtzCenterCommand and PtzZoomCommand pass their own type to the base constructor, so each cast
 * matches the case it sits in.
 */
package com.dortedex.lib.ptz;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

/**
 * Hands the commands made by the control view to the communicator that sends them.
 */
class PtzCoordinator {

    private final PtzCommunicator ptzCommunicator;

    PtzCoordinator(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
    }

    void executeCommand(PtzCommand command) {
        switch (command.getType()) {
            case CENTER:
                ptzCommunicator.executePtzCenterCommand((PtzCenterCommand) command);
                break;
            case ZOOM:
                ptzCommunicator.executePtzZoomCommand((PtzZoomCommand) command);
                break;
            // Reached only if a Type value is added without a case here; such a command is dropped
            // without notice.
            default:
                break;
        }
    }
}
