/*
 * Declares the ApmRequestCache type, which has no methods of its own.
 */
package com.instabug.apm.networking.requests;

public interface ApmRequestCache {
}
