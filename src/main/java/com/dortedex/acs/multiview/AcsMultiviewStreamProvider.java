/*
 * Adapts one system's camera list to the multiview grid. Each position indexes the list, the
 * camera itself serves as the stream info, and update swaps in a new system and list.
 */
package com.dortedex.acs.multiview;

import com.dortedex.acs.data.Camera;
import com.dortedex.lib.multiview.MultiviewStreamProvider;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamViewResource;

import java.util.List;

/**
 * StreamProvider implementation for providing the cameras of a specific system.
 */

public class AcsMultiviewStreamProvider implements MultiviewStreamProvider {

    private com.dortedex.acs.data.System system;
    private List<Camera> cameraList;

    public AcsMultiviewStreamProvider(com.dortedex.acs.data.System system, List<Camera> cameraList) {
        this.system = system;
        this.cameraList = cameraList;
    }

    @Override
    public StreamViewResource getStreamViewResource(int position) {
        // A new AcsStreamViewResource is built on every call; a null list entry yields null
        // instead.
        return cameraList.get(position) == null ? null : new AcsStreamViewResource(system, cameraList.get(position));
    }

    @Override
    public StreamInfo getStreamInfo(int position) {
        return cameraList.get(position);
    }

    @Override
    public int size() {
        return cameraList.size();
    }

    /**
     * Replaces both references; nothing here notifies the grid of the change.
     */
    public void update(com.dortedex.acs.data.System system, List<Camera> cameraList) {
        this.system = system;
        this.cameraList = cameraList;
    }
}
