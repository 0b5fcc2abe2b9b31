/*
 * Declares the ApmSessionLocker type, which has no methods of its own.
 */
package com.instabug.apm.storage.handler.session;

public interface ApmSessionLocker {
}
