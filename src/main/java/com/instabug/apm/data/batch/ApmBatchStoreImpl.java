/*
 * Implements ApmBatchStore with no fields or methods of its own.
 */
package com.instabug.apm.data.batch;

public class ApmBatchStoreImpl implements ApmBatchStore {
}
