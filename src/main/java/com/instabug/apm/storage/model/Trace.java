package com.instabug.apm.storage.model;

/**
 * One recorded trace. The id is given by the storage on insert.
 */
public class Trace {

    /**
     * -1 marks a trace that was never inserted. Ids from TraceCacheManagerImpl start at 1, so the
     * two never clash.
     */
    private long id = -1;
    private final String name;
    private final long startTimeMillis;

    public Trace(String name, long startTimeMillis) {
        this.name = name;
        this.startTimeMillis = startTimeMillis;
    }

    public long getId() {
        return id;
    }

    /**
     * TraceCacheManagerImpl.insert overwrites whatever was set here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }
}
