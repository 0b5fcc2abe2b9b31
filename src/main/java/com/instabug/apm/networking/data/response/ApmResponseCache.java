/*
 * Declares the ApmResponseCache type, which has no methods of its own.
 */
package com.instabug.apm.networking.data.response;

public interface ApmResponseCache {
}
