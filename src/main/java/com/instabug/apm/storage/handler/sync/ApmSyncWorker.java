/*
 * Declares the ApmSyncWorker type, which has no methods of its own.
 */
package com.instabug.apm.storage.handler.sync;

public interface ApmSyncWorker {
}
