/*
 * Implements ApmTraceWriter with no fields or methods of its own.
 */
package com.instabug.apm.storage.handler.tracesync;

public class ApmTraceWriterImpl implements ApmTraceWriter {
}
