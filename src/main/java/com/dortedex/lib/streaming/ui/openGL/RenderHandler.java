/*
 * Queues render commands as messages and dispatches them to RenderThread methods on the handler's
 * Looper thread. Callers on any thread use the send methods, and handleMessage runs the commands
 * one at a time in the order they were posted. The RenderThread is held weakly so queued messages
 * do not keep it reachable; messages that arrive after it is collected are logged and dropped.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.os.Handler;
import android.os.Message;

import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;

/**
 * Handler for RenderThread.
 */
public class RenderHandler extends Handler {

  private static final int MSG_NAVIGATE = 1;
  private static final int MSG_SURFACE_DESTROYED = 2;
  private static final int MSG_SHUTDOWN = 3;
  private static final int MSG_FRAME_AVAILABLE = 4;
  private static final int MSG_REDRAW = 5;
  private static final int MSG_VIEWPORT_CHANGED = 6;

  private WeakReference<RenderThread> mWeakRenderThread;

  /**
   * The implicit Handler() constructor binds to the constructing thread's Looper, so that thread
   * must have one, and all messages are handled there.
   */
  RenderHandler(RenderThread rt) {
    mWeakRenderThread = new WeakReference<>(rt);
  }

  /**
   * Sends the navigate message.
   */
  void sendNavigate() {
    sendMessage(obtainMessage(MSG_NAVIGATE));
  }

  /**
   * Sends the "surface destroyed" message.
   */
  void sendSurfaceDestroyed() {
    sendMessage(obtainMessage(MSG_SURFACE_DESTROYED));
  }

  /**
   * Sends the shutdown message.
   */
  void sendShutdown() {
    sendMessage(obtainMessage(MSG_SHUTDOWN));
  }

  /**
   * Sends the frame available message.
   */
  void sendFrameAvailable() {
    sendMessage(obtainMessage(MSG_FRAME_AVAILABLE));
  }

  /**
   * Sends the redraw message.
   */
  void sendRedraw() {
    sendMessage(obtainMessage(MSG_REDRAW));
  }

  /**
   * Sends the viewport changed message.
   */
  void sendViewportChanged(int width, int height) {
    // Width and height travel in arg1 and arg2, so no object payload is needed.
    sendMessage(obtainMessage(MSG_VIEWPORT_CHANGED, width, height));
  }

  @Override
  public void handleMessage(Message msg) {
    int what = msg.what;

    RenderThread renderThread = mWeakRenderThread.get();

    if (renderThread == null) {
      AxisLog.w("RenderHandler.handleMessage: weak ref is null");
      return;
    }

    switch (what) {
      case MSG_NAVIGATE:
        // Navigation is followed at once by a redraw on the same thread, without waiting for a
        // frame-available message.
        renderThread.navigate();
        renderThread.redraw(false);
        break;
      case MSG_SURFACE_DESTROYED:
        renderThread.finishGL();
        break;
      case MSG_SHUTDOWN:
        renderThread.shutdown();
        break;
      case MSG_FRAME_AVAILABLE:
        renderThread.drawNewFrame();
        break;
      case MSG_REDRAW:
        renderThread.redraw(false);
        break;
      case MSG_VIEWPORT_CHANGED:
        renderThread.setViewportSize(msg.arg1, msg.arg2);
        break;
      // Unknown codes are logged as errors and otherwise ignored.
      default:
        AxisLog.e("RenderHandler message: " + what + " not handled!");
    }
  }
}
