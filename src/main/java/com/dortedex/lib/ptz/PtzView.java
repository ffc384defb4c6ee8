package com.dortedex.lib.ptz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortedex.lib.ptz.communication.PtzCommunicator;

/**
 * Layout view laid over the video: holds the control view that turns taps and pinches into PTZ
 * commands, sized to the video and active only while the video plays.
 */
public class PtzView extends FrameLayout {

    private final PtzControlView controlView;

    public PtzView(Context context) {
        this(context, null);
    }

    public PtzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controlView = new PtzControlView(context);
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setControlViewActive(false);
    }

    /**
     * Gives the client that sends the commands; the control view needs it before a touch.
     */
    public void setPtzCommunicator(PtzCommunicator ptzCommunicator) {
        controlView.setPtzCoordinator(new PtzCoordinator(ptzCommunicator));
    }

    public void setControlViewActive(boolean active) {
        controlView.setVisibility(active ? VISIBLE : GONE);
    }

    public void resizeControlView(int left, int top, int right, int bottom) {
        controlView.setSize(left, top, right, bottom);
    }
}
