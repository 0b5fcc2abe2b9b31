/*
 * Declares the ApmDataStore type, which has no methods of its own.
 */
package com.instabug.apm.data.session.memory;

public interface ApmDataStore {
}
