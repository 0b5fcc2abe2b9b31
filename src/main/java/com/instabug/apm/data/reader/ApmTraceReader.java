/*
 * Declares the ApmTraceReader type, which has no methods of its own.
 */
package com.instabug.apm.data.reader;

public interface ApmTraceReader {
}
