/*
 * Declares the ApmTraceFactory type, which has no methods of its own.
 */
package com.instabug.apm.data.session.store;

public interface ApmTraceFactory {
}
