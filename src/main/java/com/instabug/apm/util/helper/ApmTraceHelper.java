/*
 * Declares the ApmTraceHelper type, which has no methods of its own.
 */
package com.instabug.apm.util.helper;

public interface ApmTraceHelper {
}
