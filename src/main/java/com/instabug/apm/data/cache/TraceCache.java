/*
 * Declares per-session trace storage: list, insert, update, delete a session, or clear everything.
 */
package com.instabug.apm.data.cache;

import com.instabug.apm.storage.model.Trace;

import java.util.List;

public interface TraceCache {

    List<Trace> getSessionTraces(String sessionId);

    long insert(String sessionId, Trace trace);

    void update(Trace trace);

    void clear();

    void deleteSession(String sessionId);
}
