package com.dortedex.lib.remoteaccess.proxy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread that forwards one direction of a proxied connection and reports to its ClientThread
 * when it ends. Each thread gets a running number that its name shows.
 */
abstract class ForwardingThread extends Thread {
    private static final AtomicInteger threadCounter = new AtomicInteger(0);

    private final ClientThread parent;
    private final int threadId;

    ForwardingThread(ClientThread parent) {
        this.parent = parent;
        this.threadId = threadCounter.incrementAndGet();
    }

    ClientThread getParent() {
        return parent;
    }

    int getThreadId() {
        return threadId;
    }
}
