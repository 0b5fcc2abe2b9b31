/*
 * Declares the ApmRateLimiter type, which has no methods of its own.
 */
package com.instabug.apm.ratelimit;

public interface ApmRateLimiter {
}
