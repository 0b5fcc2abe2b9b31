/*
 * Subclasses decide when an entry has expired and what to do with expired entries. add may be
 * called from any thread while the timer thread runs sweep, first after one period and then once
 * every period. The entries lock is held only during the scan, so onExpired runs on the timer
 * thread without the lock and may call add.
 */
package com.zoho.livechat.android.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds entries and sweeps them every period on a named timer thread: the expired ones are removed
 * and handed to onExpired in one list.
 */
public abstract class PeriodicCleaner {

    private final ArrayList<Object> entries = new ArrayList<>();

    public PeriodicCleaner(String name, int periodMs) {
        // A daemon thread, so a scheduled sweep does not keep the process alive.
        Timer timer = new Timer(name, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sweep();
            }
        }, periodMs, periodMs);
    }

    public abstract void onExpired(ArrayList chunk);

    public abstract boolean isExpired(Object entry);

    public void add(Object entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    void sweep() {
        ArrayList<Object> expired = new ArrayList<>();
        synchronized (entries) {
            Iterator<Object> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Object entry = iterator.next();
                if (isExpired(entry)) {
                    expired.add(entry);
                    iterator.remove();
                }
            }
        }
        // An empty sweep makes no call, so onExpired always gets at least one entry.
        if (!expired.isEmpty()) {
            onExpired(expired);
        }
    }
}
