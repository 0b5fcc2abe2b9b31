/*
 * Declares the ApmBatchStore type, which has no methods of its own.
 */
package com.instabug.apm.data.batch;

public interface ApmBatchStore {
}
