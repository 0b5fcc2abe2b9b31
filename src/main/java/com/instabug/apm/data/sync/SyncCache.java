/*
 * Declares the SyncCache type, which has no methods of its own.
 */
package com.instabug.apm.data.sync;

public interface SyncCache {
}
