/*
 * Holds one process-wide fair ReentrantLock behind a singleton, so callers that take it proceed
 * one at a time, roughly in the order they asked.
 */
package de.welberen.draco.common.component;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DialogQueue {

    private static final DialogQueue INSTANCE = new DialogQueue();
    private final transient Lock lock = new ReentrantLock(true);

    private DialogQueue() {
    }

    public static DialogQueue getInstance() {
        synchronized (DialogQueue.class) {
            return INSTANCE;
        }
    }

    public Lock getLock() {
        return lock;
    }
}
