/*
 * Stores traces in a map from session id to a list kept in insertion order, and gives each
 * inserted trace the next id from one counter shared by all sessions. Reads hand out copies,
 * update replaces a stored trace in place by id, and the count and trim methods compare start
 * times with the current clock minus a window. Every method is synchronized on the instance, so
 * the map, the lists and the counter change under one lock.
 */
package com.instabug.apm.storage.handler.traces;

import com.instabug.apm.storage.model.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the traces in memory, in insertion order per session.
 */
public class TraceCacheManagerImpl implements TraceCacheManager {

    private final Map<String, List<Trace>> sessions = new LinkedHashMap<>();
    private long lastId;

    @Override
    public synchronized List<Trace> getSessionTraces(String sessionId) {
        List<Trace> traces = sessions.get(sessionId);
        // A copy, so callers can change the result without touching stored traces; an unknown
        // session gives an empty list.
        return traces != null ? new ArrayList<>(traces) : new ArrayList<Trace>();
    }

    @Override
    public synchronized long insert(String sessionId, Trace trace) {
        if (sessionId == null || trace == null) {
            return -1;
        }
        List<Trace> traces = sessions.get(sessionId);
        if (traces == null) {
            traces = new ArrayList<>();
            sessions.put(sessionId, traces);
        }
        // Pre-increment makes the first id 1, then 2, 3 across all sessions; clear does not reset
        // the counter, and the passed trace object itself is changed.
        trace.setId(++lastId);
        traces.add(trace);
        return trace.getId();
    }

    @Override
    public synchronized void update(Trace trace) {
        for (List<Trace> traces : sessions.values()) {
            for (int i = 0; i < traces.size(); i++) {
                // Ids are unique across sessions, so the first match is the only one and the
                // search stops there.
                if (traces.get(i).getId() == trace.getId()) {
                    traces.set(i, trace);
                    return;
                }
            }
        }
    }

    @Override
    public synchronized void clear() {
        sessions.clear();
    }

    @Override
    public synchronized void deleteSession(String sessionId) {
        sessions.remove(sessionId);
    }

    @Override
    public synchronized int getTraceCount(String sessionId, long limitTime) {
        // Example: now 10,000 and limitTime 3,000 give since 7,000; a trace started at 7,000
        // counts, one at 6,999 does not.
        long since = System.currentTimeMillis() - limitTime;
        int count = 0;
        for (Trace trace : getSessionTraces(sessionId)) {
            if (trace.getStartTimeMillis() >= since) {
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized void trimOld(long window) {
        long since = System.currentTimeMillis() - window;
        Iterator<List<Trace>> sessionIterator = sessions.values().iterator();
        while (sessionIterator.hasNext()) {
            List<Trace> traces = sessionIterator.next();
            Iterator<Trace> iterator = traces.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStartTimeMillis() < since) {
                    iterator.remove();
                }
            }
            // Sessions left with no traces are dropped from the map, as if deleteSession had been
            // called.
            if (traces.isEmpty()) {
                sessionIterator.remove();
            }
        }
    }
}
