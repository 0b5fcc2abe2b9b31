/*
 * Implements ApmRequestCache with no fields or methods of its own.
 */
package com.instabug.apm.networking.requests;

public class ApmRequestCacheImpl implements ApmRequestCache {
}
