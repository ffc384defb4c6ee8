/*
 * Keeps idle DataChannels grouped by peer URL so later requests to the same peer can reuse them.
 * put() adds a channel and starts its heartbeat timer, and get() removes and returns the oldest
 * unexpired one. Heartbeat callbacks take a channel out of the pool, run a DataChannelLifeSupport
 * check, and then either put it back or close it. While the pool is active, a timer evicts
 * channels unused for five minutes and pauses the pool once it is empty, and any connectivity
 * change clears everything. poolLock guards all pool state, and channels are closed on separate
 * threads after the lock is released.
 */
package com.dortedex.lib.remoteaccess.turn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a pool of Connections. The notion of a Connection is a DataChannel.
 * Given a peerUrl a DataChannel can be reused or a new created.
 * This pool makes sure the DataChannel is ready to be used perhaps after some use.
 * If the DataChannel is expired, it closed. Expired is determined by lastUsedTimestamp.
 */
class ConnectionPool implements DataChannel.HeartbeatListener {

    /**
     * Time between purges in MILLISECONDS.
     */
    private static final int CLEAN_INTERVAL_MILLIS = 60_000;

    /**
     * Prune data channels who are older than this in MILLISECONDS.
     */
    static final int MAX_DATACHANNEL_AGE_IN_MILLIS = 5 * 60 * 1000; // 5 minutes
    /**
     * Delay handed to each channel's heartbeat timer every time it is put into the pool.
     */
    private static final int HEARTBEAT_DEFAULT_DELAY_MILLIS = 30_000;

    /**
     * Broadcasts matching this filter trigger connectivityChangeReceiver, which closes every
     * pooled channel.
     */
    private static final IntentFilter CONNECTIVITY_CHANGE_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Created lazily by getInstance(); the constructor already starts the cleanup timer and
     * registers the receiver.
     */
    private static ConnectionPool instance = null;
    // peerUrl -> DataChannel
    private Map<String, LinkedHashSet<DataChannel>> pool;
    /**
     * Used for synchronizing access to the map objects: {@link #pool}.
     */
    private final Object poolLock = new Object();
    /**
     * Null whenever the pool is paused; it is recreated by start().
     */
    private Timer channelCleanupTimer;
    /**
     * True from start() until pause(); read and written only under poolLock.
     */
    private boolean isActive = false; // to start with is default false;

    private BroadcastReceiver connectivityChangeReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Registering for a sticky broadcast delivers the last one at once, so skipping it
            // keeps the pool from clearing itself on registration.
            if (isInitialStickyBroadcast()) {
                return;
            }

            AxisLog.d("Connectivity change detected");
            synchronized (poolLock) {
                if (isEmpty()) {
                    return;
                }
                AxisLog.d("Clearing pool due to connectivity change");
                // clearChannels() takes poolLock again, which works because Java monitors are
                // reentrant.
                clearAllChannels();
            }
        }
    };

    /**
     * Heartbeat checks run on these five threads, never on the thread that calls
     * requestHeartbeat().
     */
    private ExecutorService heartbeatExecutor = Executors.newFixedThreadPool(5);

    private ConnectionPool() {
        pool = new HashMap<>();
        start();
    }

    public static synchronized ConnectionPool getInstance() {
        if (instance == null) {
            instance = new ConnectionPool();
        }
        return instance;
    }

    public void put(String peerUrl, DataChannel dataChannel, boolean resetLastUsedTime) {
        synchronized (poolLock) {
            // A paused pool restarts on the first put, bringing back the cleanup timer and the
            // connectivity receiver.
            if(!isActive){
                start();
            }
            // Heartbeat re-insertion passes false, so a passing health check does not extend the
            // channel's age toward MAX_DATACHANNEL_AGE_IN_MILLIS.
            if(resetLastUsedTime) {
                dataChannel.refresh();
            }
            // Registers this pool as listener, so the timer later calls requestHeartbeat() with
            // the channel's id.
            dataChannel.startHeartbeatTimer(HEARTBEAT_DEFAULT_DELAY_MILLIS, this);

            if (!pool.containsKey(peerUrl)) {
                pool.put(peerUrl, new LinkedHashSet<DataChannel>());
            }
            // LinkedHashSet keeps insertion order, so get() hands out the earliest-added channel
            // first, and adding the same channel twice has no effect.
            pool.get(peerUrl).add(dataChannel);
        }
    }

    /**
     * Returns null if reuse is disabled for the peer or nothing is pooled for it. A returned
     * channel is no longer in the pool, and its heartbeat is stopped.
     */
    public DataChannel get(String peerUrl) {
        synchronized (poolLock) {
            if (!RemoteAccessManager.isDataChannelReuseEnabled(peerUrl)) {
                return null;
            }
            if (pool.get(peerUrl) == null) {
                return null;
            }
            if (pool.get(peerUrl).isEmpty()) {
                return null;
            }
            return popFirstValidDataChannel(peerUrl);
        }
    }

    int size() {
        int size = 0;
        synchronized (poolLock) {
            // Works with HashSet because LinkedHashSet extends it; keys whose sets are empty add
            // 0.
            for (HashSet<DataChannel> set : pool.values()) {
                size = size + set.size();
            }
        }
        return (size);
    }

    boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Close all channels in the pool immediately, regardless of when they were last used.
     */
    void clearAllChannels() {
        // With maxAge 0, hasExpired returns true for any channel whose last-used time is not in
        // the future, so all are removed.
        clearChannels(0);
    }

    void clearOldChannels() {
        clearChannels(MAX_DATACHANNEL_AGE_IN_MILLIS);
    }

    private void start() {
        synchronized (poolLock) {
            if (isActive) {
                AxisLog.d("Tried to start when already started");
                return;
            }
            isActive = true;
            startCleanupTimer();
            registerForConnectivityChange();
        }
    }

    private void pause() {
        synchronized (poolLock) {
            if (!isActive) {
                AxisLog.d("Tried to pause when already paused");
                return;
            }
            isActive = false;
            unregisterForConnectivityChange();
            stopCleanupTimer();
        }
    }

    private void clearChannels(final long maxAge) {
        if (isEmpty()) {
            return;
        }
        List<DataChannel> channelsToClose = new ArrayList<>();
        synchronized (poolLock) {
            // Keys are copied, but emptied sets stay in the map; get() treats them as empty.
            List<String> keys = new ArrayList<>(pool.keySet());
            for(String key : keys) {
                for (Iterator<DataChannel> iterator = pool.get(key).iterator(); iterator.hasNext();) {
                    DataChannel dataChannel = iterator.next();
                    if (hasExpired(dataChannel.getLastUsedTime(), maxAge)) {
                        channelsToClose.add(dataChannel);
                        // The heartbeat is stopped first so the timer does not request a check on
                        // a channel that is about to close.
                        dataChannel.stopHeartbeatTask();
                        iterator.remove();
                    }
                }
            }
            AxisLog.d("Finished cleaning pool from old channels. Channels removed = " + channelsToClose.size() + ". Current size = " + size() );
        }
        // Closing happens outside poolLock, so slow socket closes do not block other pool users.
        closeDataChannelsAsync(channelsToClose);
    }

    private void startCleanupTimer() {
        synchronized (poolLock) {
            channelCleanupTimer = new Timer();
            // First run after 60 s, then every 60 s; pausing cancels this timer, and the next
            // put() starts a new one.
            channelCleanupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clearOldChannels();
                    if (isEmpty()) {
                        AxisLog.d("Empty pool, pausing");
                        pause();
                    }
                }
            }, CLEAN_INTERVAL_MILLIS, CLEAN_INTERVAL_MILLIS);
        }
        AxisLog.d("Started timer for pool cleanup");
    }

    private void stopCleanupTimer() {
        synchronized (poolLock) {
            if (channelCleanupTimer == null) {
                AxisLog.w("Tried to stop pool cleanup timer when not running");
                return;
            }
            AxisLog.d("Stopping timer for pool cleanup");
            channelCleanupTimer.cancel();
            channelCleanupTimer.purge();
            channelCleanupTimer = null;
        }
    }

    /**
     * Returns true if at least ageInMillis have passed since lastUsedInMillis.
     */
    private boolean hasExpired(long lastUsedInMillis, long ageInMillis) {
        // Example: a channel last used exactly 300000 ms ago counts as expired with the 5-minute
        // age, but one used 299999 ms ago does not.
        return System.currentTimeMillis() - lastUsedInMillis >= ageInMillis;
    }

    /**
     * Returns the first non-expired DataChannel found in the connection pool, or 'null' if there is none.
     * Expired DataChannels found on the way are removed from the pool and closed.
     */
    private DataChannel popFirstValidDataChannel(String peerUrl) {
        List<DataChannel> dataChannelsToClose = new ArrayList<>();
        DataChannel dataChannelToReturn = null;

        synchronized (poolLock) {
            // Every channel visited is removed, both expired ones and the one returned, so the
            // pool never keeps a channel that is in use.
            for (Iterator<DataChannel> iterator = pool.get(peerUrl).iterator(); iterator.hasNext();) {
                DataChannel dataChannel = iterator.next();
                iterator.remove();
                if (hasExpired(dataChannel.getLastUsedTime(), MAX_DATACHANNEL_AGE_IN_MILLIS)) {
                    AxisLog.v("Old data channel [" + dataChannel.getFormattedId() + "] found in connection pool, closing.");
                    dataChannel.stopHeartbeatTask();
                    dataChannelsToClose.add(dataChannel);
                    continue;
                }
                dataChannelToReturn = dataChannel;
                dataChannelToReturn.stopHeartbeatTask();
                break;
            }
        }

        if (!dataChannelsToClose.isEmpty()) {
            closeDataChannelsAsync(dataChannelsToClose);
        }

        return dataChannelToReturn;
    }

    /**
     * Close the channels in a separate thread.
     */
    private void closeDataChannelsAsync(final List<DataChannel> dataChannels) {
        // One new thread closes the whole batch in list order.
        if (dataChannels.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DataChannel dataChannel : dataChannels) {
                    dataChannel.close();
                }
            }
        }).start();
    }

    private void registerForConnectivityChange() {
        AxisLog.d("Register for connectivity change");
        Context context = RemoteAccessManager.getApplicationContext();
        context.registerReceiver(connectivityChangeReceiver, CONNECTIVITY_CHANGE_FILTER);
    }

    private void unregisterForConnectivityChange() {
        AxisLog.d("Unregister for connectivity change");
        Context context = RemoteAccessManager.getApplicationContext();
        // pause() only reaches this while active, which is after start() has registered the
        // receiver.
        context.unregisterReceiver(connectivityChangeReceiver);
    }

    private void checkDataChannelPulse(final DataChannel dataChannel, final String peerUrl) {
        // The channel is null when no pooled channel has the id, for example after get() or a
        // clear removed it; nothing is done then.
        if (dataChannel != null) {

            if (hasExpired(dataChannel.getLastUsedTime(), MAX_DATACHANNEL_AGE_IN_MILLIS)) {
                // Channel is too old.
                // Note: this DataChannel was taken out from the pool before.
                AxisLog.v("Old data channel [" + dataChannel.getFormattedId() + "] found in connection pool when requseting heartbeat, closing.");
                dataChannel.close();
            } else {
                // check if channel is ok
                // if ok, put in connection pool
                // if not ok, close dataChannel
                DataChannelLifeSupport dataChannelLifeSupport = new DataChannelLifeSupport();
                // A true result from checkDataChannel leads to closing here, and false leads to
                // re-pooling.
                if (dataChannelLifeSupport.checkDataChannel(dataChannel, null)) {
                    // close the channel if the channel is not alive
                    AxisLog.d("Heartbeat check failed, close the channel. " + dataChannel.getFormattedId());
                    dataChannel.close();
                } else {
                    // put channel back in Connection Pool
                    AxisLog.d("Heartbeat check success, put back channel in pool. " + dataChannel.getFormattedId());
                    // put() restarts the heartbeat timer, so the check repeats while the channel
                    // stays idle in the pool.
                    put(peerUrl, dataChannel, false);
                }
            }
        }
    }

    /**
     * Check the dataChannel-id, the dataChannel pops out from the pool.
     */
    @Override
    public void requestHeartbeat(final int id) {
        if (heartbeatExecutor != null) {
            heartbeatExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // First remove the associated DataChannel from the pool.
                    DataChannel dataChannel = null;
                    String peerUrl = null;
                    AxisLog.d("Heartbeat request received from " + id);
                    synchronized (poolLock) {
                        List<String> keys = new ArrayList<>(pool.keySet());
                        for (String key : keys) {
                            // break only leaves the inner loop, so the remaining peer URLs are
                            // still scanned; the search and removal run under poolLock, and the
                            // health check runs after the lock is released.
                            for (Iterator<DataChannel> iterator = pool.get(key).iterator(); iterator.hasNext();) {
                                DataChannel element = iterator.next();
                                if (element.getId() == id) {
                                    dataChannel = element;
                                    peerUrl = key;
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }

                    // Then decide to keep the DataChannel.
                    checkDataChannelPulse(dataChannel, peerUrl);
                }
            });
        }
    }

}
