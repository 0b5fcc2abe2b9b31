/*
 * Implements ApmTraceReader with no fields or methods of its own.
 */
package com.instabug.apm.data.reader;

public class ApmTraceReaderImpl implements ApmTraceReader {
}
