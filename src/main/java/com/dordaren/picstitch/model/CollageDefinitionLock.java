package com.dordaren.picstitch.model;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One write lock for every CollageDefinition task: updates and saves take turns on it. A release
 * from a thread that does not hold it does nothing, so it cannot free another task's hold.
 */
public class CollageDefinitionLock {
    private static CollageDefinitionLock instance;
    private final ReentrantLock lock = new ReentrantLock();

    private CollageDefinitionLock() {
    }

    public static synchronized CollageDefinitionLock getInstance() {
        if (instance == null) {
            instance = new CollageDefinitionLock();
        }
        return instance;
    }

    public void getWriteLock() throws InterruptedException {
        lock.lockInterruptibly();
    }

    public void releaseWriteLock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
