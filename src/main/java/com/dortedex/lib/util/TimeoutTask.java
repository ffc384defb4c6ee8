package com.dortedex.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;

/**
 * When started, this will check whether or not it has been reset within the
 * time defined by delayMillis and call the runnable if the timer has
 * run out.
 * 
 * There is a possibility for synchronization issues if the reset is called just
 * before the runnable is executed on the other thread.
 */
public class TimeoutTask implements Runnable {
	
	private static final String TAG = TimeoutTask.class.getSimpleName();
	
	private static enum TimeoutState {CREATED, STARTED, STOPPED};
	
	/**
	 * One scheduling thread is shared by all tasks. The first start creates it, and stop or a firing
	 * timeout quits it once no task is left started.
	 */
	private static SchedulingThread schedulingThread = null;
	
	/**
	 * Count of tasks currently in STARTED state. Guarded by the class lock, like schedulingThread.
	 */
	private static int taskCounter = 0;
	
	private String name;
	private Runnable runnable;
	private TimeoutState timeoutState = TimeoutState.CREATED;
	private int delayMillis;

	public TimeoutTask(String name, Runnable eventRunnable, int eventTimeoutMillis) {
		this.name = name;
		this.runnable = eventRunnable;
		this.delayMillis = eventTimeoutMillis;
	}
	
	@Override
	public void run() {
		synchronized (TimeoutTask.class) {
			// A stop that ran after this callback was dequeued, or a second callback that a reset
			// reposted meanwhile, finds the task already STOPPED.
			if (timeoutState != TimeoutState.STARTED) {
				return;
			}
			AxisLog.e(TAG, "Timeout triggered. name=" + name);
			
			AxisLog.logStackTrace();
			
			taskCounter--;
			timeoutState = TimeoutState.STOPPED;
			// The caller's later stop is ignored now, so the last task to fire quits the looper.
			if (taskCounter == 0) {
				schedulingThread.getHandler().getLooper().quit();
				schedulingThread = null;
			}
			runnable.run();
		}
	}

	public void start() {
		synchronized (TimeoutTask.class) {
			// A task starts only once. After stop it stays STOPPED, so timing out again needs a
			// new instance.
			if (timeoutState != TimeoutState.CREATED) {
				AxisLog.e(TAG, "Trying to start a timeout thats not in CREATED state. name=" + name);
				return;
			}
			AxisLog.d(TAG, "Starting timeouttask name=" + name);
			
			if (schedulingThread == null) {
				AxisLog.d(TAG, "Starting SchedulingThread. name=" + name);
				schedulingThread = new SchedulingThread();
				schedulingThread.setName("TimeoutTask");
				schedulingThread.start();
			}
			timeoutState = TimeoutState.STARTED;
			taskCounter ++;
			// getHandler may briefly wait here until a freshly started thread has created its
			// Handler.
			schedulingThread.getHandler().postDelayed(this, delayMillis);
		}
	}

	public void stop() {
		synchronized (TimeoutTask.class) {
			if (timeoutState != TimeoutState.STARTED) {
				AxisLog.w(TAG, "Trying to stop a timeout that is not in STARTED state. name=" + name);
				return;
			}
			AxisLog.d(TAG, "Stopping timeouttask name=" + name);
			schedulingThread.getHandler().removeCallbacks(this);
			taskCounter --;
			timeoutState = TimeoutState.STOPPED;
			
			// When the last started task stops, the looper is quit and the field cleared, so the
			// next start creates a fresh thread.
			if (taskCounter == 0) {
				AxisLog.d(TAG, "Stopping SchedulingThread. name=" + name);
				schedulingThread.getHandler().getLooper().quit();
				schedulingThread = null;
			}
		}
	}
	
	public void reset() {
		synchronized (TimeoutTask.class) {
			if (timeoutState != TimeoutState.STARTED) {
				AxisLog.e(TAG, "Trying to reset a timeout that is not in STARTED state. name=" + name);
				AxisLog.logStackTrace();
				return;
			}
			AxisLog.v(TAG, "Reset timeouttask name=" + name);
			// Removing before reposting leaves at most one pending callback, and the full delay
			// counts again from now.
			schedulingThread.getHandler().removeCallbacks(this);
			schedulingThread.getHandler().postDelayed(this, delayMillis);
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	private static class SchedulingThread extends Thread {
		private volatile Handler handler;
		
		public Handler getHandler() {
			// The handler is assigned on the scheduling thread after Looper.prepare, so a caller
			// right after start can still see null. Interrupts are logged and the wait continues.
			while (handler == null) {
				try {
					Thread.sleep(1);
					AxisLog.d(TAG, "Slept for handler.");
				} catch (InterruptedException e) {
					AxisLog.exception(e);
				}
			}
			return handler;
		}
		
		@Override
		public void run() {
			// prepare must come before new Handler(), which binds to this thread's looper.
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
		}
		
	}
}
