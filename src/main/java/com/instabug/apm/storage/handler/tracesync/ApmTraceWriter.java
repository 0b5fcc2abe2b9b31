/*
 * Declares the ApmTraceWriter type, which has no methods of its own.
 */
package com.instabug.apm.storage.handler.tracesync;

public interface ApmTraceWriter {
}
